/*
 * Declares five abstract lifecycle hooks, from onMediaCreat through onMediaDestroy, that each
 * concrete subclass must implement.
 */
package com.dalbevex.camera.bizideallibrary;

public abstract class MediaAbstract {

        public abstract void onMediaCreat();
        public abstract void onMediaStart();
        public abstract void onMediaResume();
        public abstract void onMediaStop();
        public abstract void onMediaDestroy();
}
