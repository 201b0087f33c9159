package com.torrerio.smb;

/**
 * Location Information received from SMB Client Except nOption,all Items has
 * initialized 0.0.
 */
public class SMBLocation {
	public void SMBLocation() {
		this.x = 0.0;
		this.y = 0.0;
		this.z = 0.0;
		this.speed = 0.0;
		this.azimuth = 0.0;
		this.nOption = -1;
	}

	public double x;

	public double y;

	public double z;

	public double speed;

	public double azimuth;

	/**
	 * -1 means no option was present. TDecoder sets it only from a sixth comma-separated field.
	 */
	public int nOption = -1;
}
