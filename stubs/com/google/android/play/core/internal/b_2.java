// Stand-in for a Play Core internal type, not the library. StateBroadcaster only keeps an instance
// of it in its `manager` field; nothing is called on it.
package com.google.android.play.core.internal;

public class b_2 {
}
