package com.example.administrator.bluetest.fvblue.bluemanager.utils;

/**
 * The SDK's name for the app's frame helpers (com.ixnera.mindcloud.ble.BleCmdProtocol), whose
 * subBytes it calls.
 */
public class BleCmdProtocol extends com.ixnera.mindcloud.ble.BleCmdProtocol {
}
