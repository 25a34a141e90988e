package com.e.ncfuadmission.ecampusauth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the account framework to a new ECampusAccountAuthenticator on each bind.
 */
public class ECampusAccountTypeService extends Service {
    public ECampusAccountTypeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ECampusAccountAuthenticator(this).getIBinder();
    }
}
