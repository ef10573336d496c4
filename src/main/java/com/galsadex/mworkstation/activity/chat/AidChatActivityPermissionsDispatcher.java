/*
 * Gates the chat activity's video and voice-recording actions behind Android runtime permissions.
 * Each check method runs the action at once when every permission is held; otherwise it either
 * hands a request object to the activity's rationale dialog or asks the system directly. The
 * activity must forward its permission result to onRequestPermissionsResult, which matches the
 * request code and then runs the action or reports the denial. Recording arguments wait in one
 * static pending request between the ask and the answer, so only the latest recording attempt is
 * resumed.
 */
package com.galsadex.mworkstation.activity.chat;

import android.support.v4.app.ActivityCompat;

import com.galsadex.mworkstation.activity.adapter.AidChatMoreFunctionAdapter;
import com.galsadex.mworkstation.entity.ChatBottomItem;

import java.lang.ref.WeakReference;
import java.util.List;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AidChatActivityPermissionsDispatcher {
    /**
     * Request codes tell the two flows apart in onRequestPermissionsResult, so the two values must
     * stay distinct.
     */
    private static final int REQUEST_STARTVIDEO = 1;

    /**
     * Both camera and storage access must be granted before startVideo runs.
     */
    private static final String[] PERMISSION_STARTVIDEO = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final int REQUEST_STARTRECORDING = 2;

    private static final String[] PERMISSION_STARTRECORDING = new String[] {"android.permission.RECORD_AUDIO"};

    /**
     * Holds the arguments of the last recording call that lacked permission. Each new attempt
     * overwrites it, and every recording result clears it.
     */
    private static GrantableRequest PENDING_STARTRECORDING;

    private AidChatActivityPermissionsDispatcher() {
    }

    /**
     * With both permissions held, video starts at once. Otherwise the activity's dialog is shown
     * when a rationale is due, and proceeding from it requests again with the same code.
     */
    static void startVideoWithCheck(AidChatActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTVIDEO)) {
            target.startVideo();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTVIDEO)) {
                target.showPhotoDialog(new StartVideoPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTVIDEO, REQUEST_STARTVIDEO);
            }
        }
    }

    static void startRecordingWithCheck(AidChatActivity target,
            AidChatMoreFunctionAdapter adapter, List<ChatBottomItem> mItems, int position,
            boolean flag) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTRECORDING)) {
            target.startRecording(adapter, mItems, position, flag);
        } else {
            // Stored before branching, so both the rationale dialog and the later system result
            // reach the same captured arguments.
            PENDING_STARTRECORDING = new StartRecordingPermissionRequest(target, adapter, mItems, position, flag);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTRECORDING)) {
                target.showRationaleForRecording(PENDING_STARTRECORDING);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_STARTRECORDING, REQUEST_STARTRECORDING);
            }
        }
    }

    /**
     * Only grantResults are inspected, and verifyPermissions counts the request as granted only
     * when each entry is granted.
     */
    static void onRequestPermissionsResult(AidChatActivity target, int requestCode,
            int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STARTVIDEO:
            if (PermissionUtils.verifyPermissions(grantResults)) {
              target.startVideo();
               }
            break;
            case REQUEST_STARTRECORDING:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                // The pending request is replayed through grant, which re-checks that the activity
                // still exists before recording.
                if (PENDING_STARTRECORDING != null) {
                  PENDING_STARTRECORDING.grant();
                }
            }else{
                target.onDenyRecording();
            }
            // Cleared after a grant or a denial, so a later repeated result finds nothing to
            // replay.
            PENDING_STARTRECORDING = null;
            break;
            default:
            break;
        }
    }

    private static final class StartVideoPermissionRequest implements PermissionRequest {
        /**
         * Weak reference so a dialog left open does not keep the activity alive; each callback
         * does nothing once the activity is gone.
         */
        private final WeakReference<AidChatActivity> weakTarget;

        private StartVideoPermissionRequest(AidChatActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AidChatActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTVIDEO, REQUEST_STARTVIDEO);
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Captures the startRecording arguments so grant can replay the exact call after the user
     * accepts.
     */
    private static final class StartRecordingPermissionRequest implements permissions.dispatcher.GrantableRequest {
        private final WeakReference<AidChatActivity> weakTarget;

        private final AidChatMoreFunctionAdapter adapter;

        private final List<ChatBottomItem> mItems;

        private final int position;

        private final boolean flag;

        private StartRecordingPermissionRequest(AidChatActivity target,
                AidChatMoreFunctionAdapter adapter, List<ChatBottomItem> mItems, int position,
                boolean flag) {
            this.weakTarget = new WeakReference<>(target);
            this.adapter = adapter;
            this.mItems = mItems;
            this.position = position;
            this.flag = flag;
        }

        @Override
        public void proceed() {
            AidChatActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_STARTRECORDING, REQUEST_STARTRECORDING);
        }

        @Override
        public void cancel() {
            AidChatActivity target = weakTarget.get();
            if (target == null) return;
            target.onDenyRecording();
        }

        @Override
        public void grant() {
            AidChatActivity target = weakTarget.get();
            if (target == null) return;
            target.startRecording(adapter, mItems, position, flag);
        }
    }
}
