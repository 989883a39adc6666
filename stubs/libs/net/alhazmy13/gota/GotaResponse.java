// Stand-in for the Gota permission result (not served here): which permissions were granted.
package net.alhazmy13.gota;

import java.util.Set;

public class GotaResponse {

    private final Set<String> granted;

    GotaResponse(Set<String> granted) {
        this.granted = granted;
    }

    public boolean isGranted(String permission) {
        return granted.contains(permission);
    }
}
