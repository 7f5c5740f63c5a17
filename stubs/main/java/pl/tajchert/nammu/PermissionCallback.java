// Stand-in for the Nammu permissions helper's PermissionCallback (see Nammu).
package pl.tajchert.nammu;

public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
