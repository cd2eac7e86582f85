package galvinex.com.common.version;

/**
 * Reply of version/upgrade; contents is null when the app is current.
 */
public class VersionEntity {
    public AppDown contents;
}
