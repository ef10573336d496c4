/*
 * Wraps two EmergencyListActivity actions in runtime permission checks: scanning needs CAMERA, and
 * startEmergency needs both storage permissions. Each WithCheck method runs the action at once
 * when the permissions are granted. Otherwise it either gives a PermissionRequest to the
 * activity's rationale dialog or asks the system directly. The activity must forward its
 * onRequestPermissionsResult here, where the request code selects either the action or the
 * matching deny callback.
 */
package com.galsadex.mworkstation.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Routes the toolbar scan (camera) and opening a chat or an update download (storage) of
 * EmergencyListActivity through a runtime permission check.
 */
final class EmergencyListActivityPermissionsDispatcher {
    /**
     * The request codes tell the two flows apart in onRequestPermissionsResult, so they must stay
     * different from each other.
     */
    private static final int REQUEST_STARTSCANQRCODE = 3;

    private static final String[] PERMISSION_STARTSCANQRCODE = new String[] {"android.permission.CAMERA"};

    private static final int REQUEST_STARTEMERGENCY = 4;

    private static final String[] PERMISSION_STARTEMERGENCY = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Keeps the arguments of startEmergency while the system dialog is open.
     */
    private static GrantableRequest PENDING_STARTEMERGENCY;

    private EmergencyListActivityPermissionsDispatcher() {
    }

    static void startScanQrCodeWithCheck(EmergencyListActivity target) {
        // The scan needs no arguments, so nothing is stored; after a grant, the result handler
        // simply calls startScanQrCode.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSCANQRCODE)) {
            target.startScanQrCode();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTSCANQRCODE)) {
                target.showRationaleForCamera(new StartScanQrCodePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTSCANQRCODE, REQUEST_STARTSCANQRCODE);
            }
        }
    }

    static void startEmergencyWithCheck(EmergencyListActivity target, int position, boolean download, String path) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTEMERGENCY)) {
            target.startEmergency(position, download, path);
        } else {
            // Stored before either branch asks, so the result handler can replay startEmergency
            // with the same position, download flag and path. A newer call overwrites an older
            // pending one.
            PENDING_STARTEMERGENCY = new StartEmergencyPermissionRequest(target, position, download, path);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTEMERGENCY)) {
                target.showRationaleForStorage(PENDING_STARTEMERGENCY);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTEMERGENCY, REQUEST_STARTEMERGENCY);
            }
        }
    }

    /**
     * Request codes that match neither case are ignored.
     */
    static void onRequestPermissionsResult(EmergencyListActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTSCANQRCODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startScanQrCode();
                } else {
                    target.onDenyCamera();
                }
                break;
            case REQUEST_STARTEMERGENCY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // If the pending request has already been cleared, a grant runs nothing.
                    if (PENDING_STARTEMERGENCY != null) {
                        PENDING_STARTEMERGENCY.grant();
                    }
                } else {
                    target.onDenyStorage();
                }
                // Cleared whether the permissions were granted or denied, so each result uses up
                // the stored request.
                PENDING_STARTEMERGENCY = null;
                break;
            default:
                break;
        }
    }

    /**
     * Given to the activity's camera rationale: proceed asks the system again, and cancel reports
     * a denial.
     */
    private static final class StartScanQrCodePermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so a request that is still held does not keep a destroyed activity
         * alive; once the activity is gone, each callback does nothing.
         */
        private final WeakReference<EmergencyListActivity> weakTarget;

        private StartScanQrCodePermissionRequest(EmergencyListActivity target) {
            this.weakTarget = new WeakReference<EmergencyListActivity>(target);
        }

        @Override
        public void proceed() {
            EmergencyListActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTSCANQRCODE, REQUEST_STARTSCANQRCODE);
        }

        @Override
        public void cancel() {
            EmergencyListActivity target = weakTarget.get();
            if (target == null) return;
            target.onDenyCamera();
        }
    }

    /**
     * Also kept in PENDING_STARTEMERGENCY. grant replays the saved startEmergency call, proceed
     * asks the system again, and cancel reports a denial.
     */
    private static final class StartEmergencyPermissionRequest implements GrantableRequest {
        private final WeakReference<EmergencyListActivity> weakTarget;

        private final int position;

        private final boolean download;

        private final String path;

        private StartEmergencyPermissionRequest(EmergencyListActivity target, int position, boolean download, String path) {
            this.weakTarget = new WeakReference<EmergencyListActivity>(target);
            this.position = position;
            this.download = download;
            this.path = path;
        }

        @Override
        public void proceed() {
            EmergencyListActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTEMERGENCY, REQUEST_STARTEMERGENCY);
        }

        @Override
        public void cancel() {
            EmergencyListActivity target = weakTarget.get();
            if (target == null) return;
            target.onDenyStorage();
        }

        @Override
        public void grant() {
            EmergencyListActivity target = weakTarget.get();
            if (target == null) return;
            target.startEmergency(position, download, path);
        }
    }
}
