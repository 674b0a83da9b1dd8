package app.inappmessage;

import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay;

/**
 * Implementations supply the FirebaseInAppMessagingDisplay instance that callers use.
 */
public interface MessageDisplayProvider {
   
   FirebaseInAppMessagingDisplay getMessageDisplay();
}
