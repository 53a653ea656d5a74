package com.dh.hero;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This device's UUID, kept in SharedPreferences so that every start gives the same one.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// A stored id wins, so the UUID stays the same even if ANDROID_ID later changes.
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			// Made from ANDROID_ID where there is one, else random
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always yields the
			// same UUID.
			uuid = androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
			// commit writes before returning, so a factory made right after reads this id back.
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		} else {
			uuid = UUID.fromString(id);
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
