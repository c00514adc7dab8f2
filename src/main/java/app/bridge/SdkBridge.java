/*
 * Combines BridgeBase and BridgeComponent and adds access to a KeyStoreRepo.
 */
package app.bridge;

import base.BridgeBase;
import base.KeyStoreRepo;

import support.BridgeComponent;

public interface SdkBridge extends BridgeBase, BridgeComponent {

    KeyStoreRepo getKeyStoreRepo();

}
