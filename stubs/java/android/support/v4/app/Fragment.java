// Stand-in for android.support.v4.app.Fragment (support library, not used by this AndroidX app): ARouter 1.5.2 tests
// fragment routes against this type; no app fragment is one.
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {
    public void setArguments(Bundle args) {
    }
}
