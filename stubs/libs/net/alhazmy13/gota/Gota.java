// Stand-in for the Gota runtime-permission helper (not served here): check() asks the activity for
// the missing permissions and tells the listener which are granted at that moment.
package net.alhazmy13.gota;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike the library, which answers once the user has decided, this stub runs the listener
 * synchronously inside check(), before any request is answered. Permissions still being asked
 * therefore read as not granted.
 */
public class Gota {

    private Gota() {
    }

    public interface OnRequestPermissionsBack {
        void onRequestBack(int requestId, @NonNull GotaResponse response);
    }

    public static class Builder {

        private final Activity activity;
        private String[] permissions = new String[0];
        private int requestId;
        private OnRequestPermissionsBack listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder requestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setListener(OnRequestPermissionsBack listener) {
            this.listener = listener;
            return this;
        }

        public void check() {
            List<String> missing = new ArrayList<String>();
            Set<String> granted = new HashSet<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestId);
            }
            listener.onRequestBack(requestId, new GotaResponse(granted));
        }
    }
}
