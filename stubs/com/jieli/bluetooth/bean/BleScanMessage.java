// Stand-in for the Jieli RCSP SDK type of this name: a type-only bean the callbacks carry.
package com.jieli.bluetooth.bean;

public class BleScanMessage {
}
