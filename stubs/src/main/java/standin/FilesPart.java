package standin;

/**
 * Stand-in server (not the project's code), files part: the cloud disk (PanAccountApi's
 * cloud.example) and the file uploads and downloads. The member auth hands out each account's
 * folder ids from here.
 */
public class FilesPart {
    private final StandIn standIn;

    FilesPart(StandIn standIn) {
        this.standIn = standIn;
    }

    public String rootFolderOf(LoginPart.Account a) {
        return "root-" + a.id;
    }

    public String imFolderOf(LoginPart.Account a) {
        return "im-" + a.id;
    }
}
