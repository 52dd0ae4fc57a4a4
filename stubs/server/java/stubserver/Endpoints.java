package stubserver;

/**
 * The endpoints of one area of the app, in a file of the area's own. register() loads the area's
 * seed (state().seed("area")) and adds its routes with s.route("appapi/...", handler).
 * StandInServer lists the areas, one line each.
 */
public interface Endpoints {
    void register(StandInServer s);
}
