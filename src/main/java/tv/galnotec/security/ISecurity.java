/*
 * Per-device-type contract: check reports a status to the handler, and the getters supply hardware
 * identifiers and codes.
 */
package tv.galnotec.security;

import android.content.Context;
import android.os.Handler;

public interface ISecurity {
	public void check(Context context,Handler handler);	
	public String getCpuid();
	public String getMachineType();
	public String getSecurityCode(byte[] random);
	public String getEncryptId(byte[] encryptPwd);
}
