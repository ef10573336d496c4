/*
 * Gates five camera, audio and storage actions of BaseWebActivity behind Android runtime
 * permissions. Each WithCheck method runs the action at once when every listed permission is
 * already held. Otherwise it either gives the activity a PermissionRequest so a rationale can be
 * shown first, or asks the system directly under a request code. The activity must pass its
 * permission result to onRequestPermissionsResult, which maps that code back to the action or to a
 * deny callback. The nested request classes make the same system request or deny call later, once
 * the rationale is answered.
 */
package com.galsadex.mworkstation.activity.web;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
final class BaseWebActivityPermissionsDispatcher {

    /**
     * Each permission set is paired with a request code. Every code must differ from any other
     * request code the activity uses, because onRequestPermissionsResult picks the action from the
     * code alone.
     */
    private static final String[] PERMISSION_TAKEPHOTO =
            new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_TAKEPHOTO = 8;

    private static final String[] PERMISSION_STARTH5AUDIORECORD =
            new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_STARTH5AUDIORECORD = 9;

    /**
     * Uses the same permissions as the audio-record set but its own code, 10, so a grant resumes
     * justNeedPermission rather than startH5AudioRecord.
     */
    private static final String[] PERMISSION_JUSTNEEDPERMISSION =
            new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_JUSTNEEDPERMISSION = 10;

    private static final String[] PERMISSION_STARTSCANQRCODE =
            new String[]{"android.permission.CAMERA"};
    private static final int REQUEST_STARTSCANQRCODE = 11;

    private static final String[] PERMISSION_OPENFILECHOOSERIMPLFORANDROID5 =
            new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_OPENFILECHOOSERIMPLFORANDROID5 = 12;

    private BaseWebActivityPermissionsDispatcher() {
    }

    /**
     * The checks run in a fixed order: permissions already held, then the rationale, then a direct
     * request. On the rationale path nothing is asked until the activity calls proceed or cancel
     * on the request object.
     */
    static void takePhotoWithCheck(BaseWebActivity target) {
        // hasSelfPermissions passes only when both camera and storage are granted, so a single
        // missing permission sends the flow to the else branch.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTO)) {
            target.takePhoto();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                    PERMISSION_TAKEPHOTO)) {
                // The photo flow reuses the file-chooser rationale and, through its request's
                // cancel, onDenyFileChooser.
                target.showRationaleForFileChooser(new TakePhotoPermissionRequest(target));
            } else {
                // The answer arrives later in the activity's result callback, so takePhoto is not
                // called here.
                ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO, REQUEST_TAKEPHOTO);
            }
        }
    }

    static void startH5AudioRecordWithCheck(BaseWebActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTH5AUDIORECORD)) {
            target.startH5AudioRecord();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                    PERMISSION_STARTH5AUDIORECORD)) {
                target.showRationaleForAudioRecord(
                        new StartH5AudioRecordPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTH5AUDIORECORD,
                        REQUEST_STARTH5AUDIORECORD);
            }
        }
    }

    /**
     * Shares the audio rationale and deny callbacks with startH5AudioRecordWithCheck; only the
     * request code and the resumed method differ.
     */
    static void justNeedPermissionWithCheck(BaseWebActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_JUSTNEEDPERMISSION)) {
            target.justNeedPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                    PERMISSION_JUSTNEEDPERMISSION)) {
                target.showRationaleForAudioRecord(
                        new JustNeedPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_JUSTNEEDPERMISSION,
                        REQUEST_JUSTNEEDPERMISSION);
            }
        }
    }

    /**
     * Needs only the camera permission, so storage being denied does not block QR scanning.
     */
    static void startScanQrCodeWithCheck(BaseWebActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTSCANQRCODE)) {
            target.startScanQrCode();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                    PERMISSION_STARTSCANQRCODE)) {
                target.showRationaleForCamera(new StartScanQrCodePermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTSCANQRCODE,
                        REQUEST_STARTSCANQRCODE);
            }
        }
    }

    static void openFileChooserImplForAndroid5WithCheck(BaseWebActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENFILECHOOSERIMPLFORANDROID5)) {
            target.openFileChooserImplForAndroid5();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target,
                    PERMISSION_OPENFILECHOOSERIMPLFORANDROID5)) {
                target.showRationaleForFileChooser(
                        new OpenFileChooserImplForAndroid5PermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_OPENFILECHOOSERIMPLFORANDROID5,
                        REQUEST_OPENFILECHOOSERIMPLFORANDROID5);
            }
        }
    }

    /**
     * verifyPermissions passes only when every entry in grantResults is granted. For example, code
     * 8 with camera granted and storage denied calls onDenyFileChooser instead of takePhoto.
     */
    static void onRequestPermissionsResult(BaseWebActivity target, int requestCode,
            int[] grantResults) {
        switch (requestCode) {
            case REQUEST_TAKEPHOTO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePhoto();
                } else {
                    target.onDenyFileChooser();
                }
                break;
            case REQUEST_STARTH5AUDIORECORD:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startH5AudioRecord();
                } else {
                    target.onDenyAudioRecord();
                }
                break;
            case REQUEST_JUSTNEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.justNeedPermission();
                } else {
                    target.onDenyAudioRecord();
                }
                break;
            case REQUEST_STARTSCANQRCODE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.startScanQrCode();
                } else {
                    target.onDenyCamera();
                }
                break;
            case REQUEST_OPENFILECHOOSERIMPLFORANDROID5:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openFileChooserImplForAndroid5();
                } else {
                    target.onDenyFileChooser();
                }
                break;
            // Codes not issued by this class, such as other requests made by the activity, land
            // here and are ignored.
            default:
                break;
        }
    }

    /**
     * Given to the activity's rationale UI. proceed repeats the same system request with the same
     * code, so the result still routes through onRequestPermissionsResult, while cancel goes
     * straight to the deny callback.
     */
    private static final class TakePhotoPermissionRequest implements PermissionRequest {

        /**
         * A weak reference, so a pending rationale does not keep the activity in memory. If the
         * activity has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<BaseWebActivity> weakTarget;

        private TakePhotoPermissionRequest(BaseWebActivity target) {
            this.weakTarget = new WeakReference<BaseWebActivity>(target);
        }

        @Override
        public void proceed() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO, REQUEST_TAKEPHOTO);
            }
        }

        @Override
        public void cancel() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                // Declining the rationale is handled the same way as a denial in
                // onRequestPermissionsResult for code 8.
                target.onDenyFileChooser();
            }
        }
    }

    /**
     * Same pattern for audio recording, using code 9 and onDenyAudioRecord.
     */
    private static final class StartH5AudioRecordPermissionRequest implements PermissionRequest {

        private final WeakReference<BaseWebActivity> weakTarget;

        private StartH5AudioRecordPermissionRequest(BaseWebActivity target) {
            this.weakTarget = new WeakReference<BaseWebActivity>(target);
        }

        @Override
        public void proceed() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTH5AUDIORECORD,
                        REQUEST_STARTH5AUDIORECORD);
            }
        }

        @Override
        public void cancel() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                target.onDenyAudioRecord();
            }
        }
    }

    /**
     * Same pattern as the audio request, but its code 10 resumes justNeedPermission once granted.
     */
    private static final class JustNeedPermissionPermissionRequest implements PermissionRequest {

        private final WeakReference<BaseWebActivity> weakTarget;

        private JustNeedPermissionPermissionRequest(BaseWebActivity target) {
            this.weakTarget = new WeakReference<BaseWebActivity>(target);
        }

        @Override
        public void proceed() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_JUSTNEEDPERMISSION,
                        REQUEST_JUSTNEEDPERMISSION);
            }
        }

        @Override
        public void cancel() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                target.onDenyAudioRecord();
            }
        }
    }

    /**
     * Same pattern for the camera-only scan request, with code 11 and onDenyCamera on refusal.
     */
    private static final class StartScanQrCodePermissionRequest implements PermissionRequest {

        private final WeakReference<BaseWebActivity> weakTarget;

        private StartScanQrCodePermissionRequest(BaseWebActivity target) {
            this.weakTarget = new WeakReference<BaseWebActivity>(target);
        }

        @Override
        public void proceed() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTSCANQRCODE,
                        REQUEST_STARTSCANQRCODE);
            }
        }

        @Override
        public void cancel() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                target.onDenyCamera();
            }
        }
    }

    /**
     * Same pattern for the file chooser, with code 12 and onDenyFileChooser on refusal.
     */
    private static final class OpenFileChooserImplForAndroid5PermissionRequest
            implements PermissionRequest {

        private final WeakReference<BaseWebActivity> weakTarget;

        private OpenFileChooserImplForAndroid5PermissionRequest(BaseWebActivity target) {
            this.weakTarget = new WeakReference<BaseWebActivity>(target);
        }

        @Override
        public void proceed() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_OPENFILECHOOSERIMPLFORANDROID5,
                        REQUEST_OPENFILECHOOSERIMPLFORANDROID5);
            }
        }

        @Override
        public void cancel() {
            BaseWebActivity target = weakTarget.get();
            if (target != null) {
                target.onDenyFileChooser();
            }
        }
    }
}
