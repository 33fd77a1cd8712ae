// Backend stand-in server (stubs/server): one group of endpoints (e.g. /Users/*); each group registers its handlers on the Router.
package stubserver;

public interface Routes {
    void register(Router r);
}
