/*
 * Builds device and user identifiers from a two-column key/value cursor and exposes them through
 * getters and a readable string form.
 */
package net.peltarel.android.license.sdk;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

	private String iccid;
    private String imei;
    private String userId;
    private String uid;

    /**
     * Reads every row as a column 0 key and a column 1 value, and closes the cursor here. A later
     * row with the same key overwrites the earlier one. A null cursor leaves all four fields null,
     * as does any key missing from the rows.
     */
    DeviceInfo(final Cursor c) {
        if (c != null) {
            final Map<String, String> keyValue = new HashMap<String, String>();
            while (c.moveToNext()) {
                keyValue.put(c.getString(0), c.getString(1));
            }
            c.close();

            iccid = keyValue.get("iccid");
            imei = keyValue.get("imei");
            userId = keyValue.get("userid");
            uid = keyValue.get("uid");

        }
    }

    public String getIccid() {
        return iccid;
    }

    public String getImei() {
        return imei;
    }

    public String getUserId() {
        return userId;
    }

    public String getUid() {
        return uid;
    }

	@Override
	public int hashCode() {
		return uid.hashCode() * 175 * userId.hashCode() * iccid.hashCode() * imei.hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("class<<net.peltarel.android.license.sdk.DeviceInfo>> [")
		  .append("IMEI: ").append(imei).append(", ICCID: ").append(iccid)
		  .append(", UserId: ").append(userId).append(", Uid: ").append(uid).append("]");
		return sb.toString();
	}

}
