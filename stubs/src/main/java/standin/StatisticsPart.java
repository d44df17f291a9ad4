package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server (not the project's code), statistics part: receives the statistics module's
 * uploads (click.example/sa/phoneSDK.gif and apm.example/*.gif) and keeps them, hands out the
 * sampling settings (httpSampling.gif) and answers the IP-location lookup (ipLocation.json).
 */
public class StatisticsPart {
    /** One upload: which report (the path) and its parameters. */
    public static class Upload {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Upload(String path, Map<String, String> params, byte[] body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    public final List<Upload> uploads = new CopyOnWriteArrayList<Upload>();

    /** Sampling sent to every device: 1 is the normal plan, with these percentages. */
    public volatile int sampling = 1;
    public volatile int resRatio = 100;
    public volatile int noResRatio = 100;
    public volatile int customRatio = 100;

    StatisticsPart(StandIn standIn) {
        for (String path : new String[] {"/sa/phoneSDK.gif", "/perfSDK.gif", "/crashSDK.gif", "/customSDK.gif"}) {
            standIn.http.route(path, r -> {
                uploads.add(new Upload(r.path, r.params, r.body));
                r.bytes("image/gif", new byte[0]);
            });
        }
        // The device's start report; the answer is its sampling plan and the address it came from.
        standIn.http.route("/httpSampling.gif", r -> {
            uploads.add(new Upload(r.path, r.params, r.body));
            r.json(Json.obj("sampling", sampling, "resratio", resRatio, "noresratio", noResRatio,
                    "customratio", customRatio,
                    "ip", r.exchange.getRemoteAddress().getAddress().getHostAddress()));
        });
        // The stand-in holds no IP-location data: every address is unknown (ret 0).
        standIn.http.route("/ipLocation.json", r -> r.json(Json.obj("ret", 0)));
    }

    /** The uploads sent to one path, such as "/customSDK.gif". */
    public List<Upload> uploadsTo(String path) {
        List<Upload> out = new ArrayList<Upload>();
        for (Upload u : uploads) {
            if (u.path.equals(path)) {
                out.add(u);
            }
        }
        return out;
    }
}
