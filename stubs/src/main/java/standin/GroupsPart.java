package standin;

/**
 * Stand-in server (not the project's code), groups part: the group rooms (the XMPP room service
 * at conference.im.example, registered with XmppStandIn.component) and the group endpoints
 * (ServerInterface FIND_PBS, GET_GROUP_SHARE_FILE, ...).
 */
public class GroupsPart {
    public static final String ROOM_DOMAIN = "conference." + StandIn.DOMAIN;
    private final StandIn standIn;

    GroupsPart(StandIn standIn) {
        this.standIn = standIn;
    }
}
