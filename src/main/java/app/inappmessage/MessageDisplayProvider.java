package app.inappmessage;

import com.google.firebase.inappmessaging.display.b_2;

/**
 * Implementations supply the b_2 instance that callers use.
 */
public interface MessageDisplayProvider {
   
   b_2 getMessageDisplay();
}
