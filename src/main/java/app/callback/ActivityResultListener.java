/*
 * Contract for receiving forwarded activity results, permission-request results, and resume and
 * destroy lifecycle events.
 */
package app.callback;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onResume();
}
