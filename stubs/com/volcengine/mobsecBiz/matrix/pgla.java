// Stand-in for the runtime of DisplayMonitor's hidden strings (part of an ad SDK's security
// service, not rebuilt). It decodes nothing: it gives back its String argument.
package com.volcengine.mobsecBiz.matrix;

public final class pgla {
    public static Object a(int kind, int index, long key, String text, byte[] data) {
        return text;
    }
}
