// Stand-in for Conviva LivePass 2.x's Eventer: the one-shot event Utils dispatches when the client
// id has been loaded. Nothing here adds a listener to it, so dispatch and cleanup have nothing to do.
package com.conviva.utils;

public class Eventer {

    public void DispatchEvent() {
    }

    public void Cleanup() {
    }
}
