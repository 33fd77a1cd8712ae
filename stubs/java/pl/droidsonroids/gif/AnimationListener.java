// Stand-in for android-gif-drawable (pl.droidsonroids.gif, native-only: needs its .so): listener
// type of GifDrawable.removeAnimationListener.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
