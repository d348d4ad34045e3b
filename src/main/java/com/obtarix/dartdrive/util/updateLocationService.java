/*
 * A service whose onBind throws, so binding fails and it can only be started.
 */
package com.obtarix.dartdrive.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class updateLocationService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
