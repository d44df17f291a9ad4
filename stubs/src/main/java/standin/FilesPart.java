package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server (not the project's code), files part: the cloud disk (PanAccountApi's
 * cloud.example) and the file uploads and downloads. The member auth hands out each account's
 * folder ids from here.
 *
 * Cloud disk: each account has a root folder and an IM folder (a folder in the root, where files
 * from chats are saved). The eimserver/cloud/* calls list a folder, list by type, search, delete,
 * give a download address, and save a cloud file or an uploaded (offline) file into a folder.
 */
public class FilesPart {
    private static final String CLOUD = "/eimserver/cloud/";
    private static final String CLOUD_FILE = CLOUD + "file/";
    /** The file store's calls (ServerInterface URL_SAL_*). */
    private static final String SAL = "/eimserver/im/";

    /** One file or folder of the cloud disk. */
    public static class CloudFile {
        public final int id;
        public final String name;
        public final boolean folder;
        public final byte[] data;
        public final String updateTime;
        /** The folder holding it. */
        public final String parent;
        public final String owner;

        CloudFile(int id, String name, boolean folder, byte[] data, String parent, String owner) {
            this.id = id;
            this.name = name;
            this.folder = folder;
            this.data = data;
            this.parent = parent;
            this.owner = owner;
            this.updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    private final StandIn standIn;
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** Cloud files by id. */
    private final Map<Integer, CloudFile> cloud = new ConcurrentHashMap<Integer, CloudFile>();
    /** Folder aliases: the IM folder's "im-" name stands for its numeric id. */
    private final Map<String, String> folderAlias = new ConcurrentHashMap<String, String>();
    /** Client logs reported through REGULAR_UPLOAD: the uploaded object's name and content. */
    public final List<Object[]> logs = new CopyOnWriteArrayList<Object[]>();
    /** Uploads asked for and not yet received: request id to file name. */
    private final Map<String, String> pendingUploads = new ConcurrentHashMap<String, String>();
    /** Attachments sent on by TRANS_TO_EMAIL (no mail leaves this machine): the mailInfo and the object's name. */
    public final List<String[]> mails = new CopyOnWriteArrayList<String[]>();
    /** Uploaded (offline) objects by their id: name and content. */
    private final Map<String, Object[]> objects = new ConcurrentHashMap<String, Object[]>();

    FilesPart(StandIn standIn) {
        this.standIn = standIn;
        HttpStandIn http = standIn.http;
        http.route(CLOUD + "getPanUser", this::panUser);
        http.route(CLOUD + "getFileList", this::list);
        http.route(CLOUD + "getFileListByType", this::listByType);
        http.route(CLOUD + "search", this::search);
        http.route(CLOUD + "deletepanfile", this::delete);
        http.route(CLOUD + "downloadFile", this::downloadUrl);
        http.route(CLOUD + "dumpPanFile", this::saveCloudFile);
        http.route(CLOUD + "dumpOfflineFile", this::saveOfflineFile);
        http.routePrefix(CLOUD_FILE, this::content);
        http.route("/eimserver/imlog/setloginfo", this::logUploaded);
        http.route(SAL + "getuploadurl.do", this::uploadPoint);
        http.route(SAL + "upload", this::upload);
        http.route(SAL + "getobjectid.do", this::objectId);
        http.route(SAL + "downloadobject.do", this::download);
        http.route(SAL + "getofflineinfo.do", this::offlineInfo);
        http.route("/eimserver/mail/transAttachByEmail.do", this::mailAttachment);
    }

    public String rootFolderOf(LoginPart.Account a) {
        return "root-" + a.id;
    }

    public String imFolderOf(LoginPart.Account a) {
        return "im-" + a.id;
    }

    /** Keeps an uploaded object, so that it can be saved to the cloud disk by its id. */
    public void putObject(String id, String name, byte[] data) {
        objects.put(id, new Object[] {name, data});
    }

    /** Puts a file into a user's folder (the root when folder is null); returns it. */
    public CloudFile addCloudFile(String userId, String folder, String name, byte[] data) {
        String parent = folderKey(userId, folder == null ? "root-" + userId : folder);
        CloudFile f = new CloudFile(ids.incrementAndGet(), name, data == null, data, parent, userId);
        cloud.put(f.id, f);
        return f;
    }

    public CloudFile cloudFile(int id) {
        return cloud.get(id);
    }

    /** The numeric key of a folder; makes the user's IM folder on first use. */
    private synchronized String folderKey(String userId, String folder) {
        String im = "im-" + userId;
        if (!folderAlias.containsKey(im)) {
            CloudFile f = new CloudFile(ids.incrementAndGet(), "IM files", true, null, "root-" + userId, userId);
            cloud.put(f.id, f);
            folderAlias.put(im, String.valueOf(f.id));
        }
        String alias = folderAlias.get(folder);
        return alias == null ? folder : alias;
    }

    /** Type codes of the cloud disk: 1 picture, 2 music, 3 video, 4 document, 5 application, 6 other. */
    static int typeOf(CloudFile f) {
        if (f.folder) {
            return 0;
        }
        String n = f.name.toLowerCase(Locale.ENGLISH);
        String ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1);
        if (ext.matches("jpg|jpeg|gif|png|bmp|tiff|psd")) {
            return 1;
        } else if (ext.matches("aac|mp3|flac|ogg|wav|ape|wma|amr")) {
            return 2;
        } else if (ext.matches("mpeg|mpg|dat|avi|mov|asf|wmv|3gp|ra|ram|mkv|rmvb|flv|mp4")) {
            return 3;
        } else if (ext.matches("txt|doc|docx|pdf|xls|xlsx|ppt|pptx|htm|html|vsd|pst")) {
            return 4;
        } else if (ext.matches("apk|exe")) {
            return 5;
        }
        return 6;
    }

    private String userId(HttpStandIn.Request r) {
        String id = r.param("userId");
        if ((id == null || id.isEmpty()) && r.user() != null) {
            id = String.valueOf(r.user().id);
        }
        return id;
    }

    private Map<String, Object> item(CloudFile f) {
        String n = f.name;
        return Json.obj("id", f.id, "name", n, "isFolder", f.folder,
                "size", String.valueOf(f.data == null ? 0 : f.data.length), "updateTime", f.updateTime,
                "pathName", "/" + n, "parentId", 0, "logoUrl", "", "fileType", typeOf(f),
                "thumbnailUrl", "", "extendName", n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1));
    }

    /** One page (pageIndex from 1) of the matching files, folders first. */
    private void page(HttpStandIn.Request r, List<CloudFile> found) {
        found.sort((a, b) -> a.folder != b.folder ? (a.folder ? -1 : 1) : a.id - b.id);
        int index = Math.max(1, r.intParam("pageIndex", 1));
        int size = r.intParam("pageSize", 20);
        List<Object> files = new ArrayList<Object>();
        for (int i = (index - 1) * size; i >= 0 && i < found.size() && files.size() < size; i++) {
            files.add(item(found.get(i)));
        }
        r.json(Json.obj("code", 0, "data", Json.obj("count", found.size(), "files", files)));
    }

    private void panUser(HttpStandIn.Request r) {
        LoginPart.Account a = r.user();
        if (a == null) {
            r.json(Json.obj("code", 1));
            return;
        }
        r.json(Json.obj("code", 0, "data", Json.obj("rootId", rootFolderOf(a), "imFolderId", imFolderOf(a),
                "userId", a.id)));
    }

    private void list(HttpStandIn.Request r) {
        String user = userId(r);
        String folder = folderKey(user, r.param("folderId", "root-" + user));
        List<CloudFile> found = new ArrayList<CloudFile>();
        for (CloudFile f : cloud.values()) {
            if (f.owner.equals(user) && f.parent.equals(folder)) {
                found.add(f);
            }
        }
        page(r, found);
    }

    private void listByType(HttpStandIn.Request r) {
        String user = userId(r);
        int type = r.intParam("type", 0);
        List<CloudFile> found = new ArrayList<CloudFile>();
        for (CloudFile f : cloud.values()) {
            if (f.owner.equals(user) && !f.folder && (type == 0 || typeOf(f) == type)) {
                found.add(f);
            }
        }
        page(r, found);
    }

    private void search(HttpStandIn.Request r) {
        String user = userId(r);
        String key = r.param("value", "").toLowerCase(Locale.ENGLISH);
        String folder = r.param("folderId") == null ? null : folderKey(user, r.param("folderId"));
        List<CloudFile> found = new ArrayList<CloudFile>();
        for (CloudFile f : cloud.values()) {
            if (f.owner.equals(user) && f.name.toLowerCase(Locale.ENGLISH).contains(key)
                    && (folder == null || f.parent.equals(folder))) {
                found.add(f);
            }
        }
        page(r, found);
    }

    private void delete(HttpStandIn.Request r) {
        String user = userId(r);
        List<Object> done = new ArrayList<Object>();
        for (String id : HttpStandIn.split(r.param("csvFileIds"), ",")) {
            try {
                CloudFile f = cloud.get(Integer.valueOf(id));
                if (f != null && f.owner.equals(user)) {
                    cloud.remove(f.id);
                    done.add(id);
                }
            } catch (NumberFormatException e) {
                // not one of ours: not in the success list
            }
        }
        r.json(Json.obj("code", 0, "data", Json.obj("file", Json.obj("successList", done))));
    }

    private void downloadUrl(HttpStandIn.Request r) {
        CloudFile f = cloud.get(r.intParam("fileId", -1));
        if (f == null || f.folder || !f.owner.equals(userId(r))) {
            r.json(Json.obj("code", 1));
            return;
        }
        r.json(Json.obj("code", 0, "data", Json.obj("url", "http://im.example" + CLOUD_FILE + f.id)));
    }

    private void content(HttpStandIn.Request r) {
        CloudFile f = null;
        try {
            f = cloud.get(Integer.valueOf(r.path.substring(CLOUD_FILE.length())));
        } catch (NumberFormatException e) {
            // no such file
        }
        if (f == null || f.folder) {
            r.status(404);
            r.text("text/plain", "no such file");
            return;
        }
        r.header("Content-Disposition", "attachment; filename=\"" + f.name + "\"");
        r.bytes("application/octet-stream", f.data);
    }

    private void saveCloudFile(HttpStandIn.Request r) {
        String user = userId(r);
        CloudFile f = cloud.get(r.intParam("fileId", -1));
        if (f == null || f.folder) {
            r.json(Json.obj("code", 1));
            return;
        }
        addCloudFile(user, r.param("folderId"), f.name, f.data);
        r.json(Json.obj("code", 0));
    }

    private void saveOfflineFile(HttpStandIn.Request r) {
        Object[] o = objects.get(r.param("requestId", ""));
        if (o == null) {
            r.json(Json.obj("code", 1));
            return;
        }
        addCloudFile(userId(r), r.param("folderId"), r.param("fileName", (String) o[0]), (byte[]) o[1]);
        r.json(Json.obj("code", 0));
    }

    /** A client log, already uploaded as an object, is reported by its id. */
    private void logUploaded(HttpStandIn.Request r) {
        Object[] o = objects.get(r.param("objectId", ""));
        if (o == null) {
            r.json(Json.obj("code", 1));
            return;
        }
        logs.add(new Object[] {r.param("fileName", (String) o[0]), o[1]});
        r.json(Json.obj("code", 0));
    }

    /** Hands out a request id and the address to post the file to. */
    private void uploadPoint(HttpStandIn.Request r) {
        String requestId = "req" + ids.incrementAndGet();
        pendingUploads.put(requestId, r.param("filename", requestId));
        r.json(Json.obj("code", 0, "requestId", requestId, "url", "http://im.example" + SAL + "upload",
                "salAccessKeyId", "standin", "callbackuri", ""));
    }

    /** The file itself: a multipart post whose req_params name the request id. */
    private void upload(HttpStandIn.Request r) throws Exception {
        String requestId = null;
        for (String pair : HttpStandIn.split(r.param("req_params"), ",")) {
            if (pair.startsWith("requestId*")) {
                requestId = pair.substring("requestId*".length());
            }
        }
        String name = requestId == null ? null : pendingUploads.remove(requestId);
        byte[] data = filePart(r);
        if (name == null || data == null) {
            r.status(400);
            r.text("text/plain", "unknown upload");
            return;
        }
        putObject(requestId, name, data);
        r.text("text/plain", "ok");
    }

    /** An uploaded object's id is its request id. */
    private void objectId(HttpStandIn.Request r) {
        String requestId = r.param("requestId", "");
        if (!objects.containsKey(requestId)) {
            r.json(Json.obj("code", 1));
            return;
        }
        r.json(Json.obj("code", 0, "objectId", requestId));
    }

    /** An uploaded object's content, by its request id (temporary files) or object id (permanent ones). */
    private void download(HttpStandIn.Request r) {
        Object[] o = objects.get(r.param("requestId", r.param("objectId", "")));
        if (o == null) {
            r.status(404);
            r.text("text/plain", "no such object");
            return;
        }
        r.header("Content-Disposition", "attachment; filename=\"" + o[0] + "\"");
        r.bytes("application/octet-stream", (byte[]) o[1]);
    }

    /** An uploaded object's details; HTTP 454 with no body when it is gone (rolled back). */
    private void offlineInfo(HttpStandIn.Request r) {
        Object[] o = objects.get(r.param("requestid", ""));
        if (o == null) {
            r.status(454);
            r.text("text/plain", "");
            return;
        }
        r.json(Json.obj("code", 0, "filename", o[0], "filesize", ((byte[]) o[1]).length));
    }

    /** TRANS_TO_EMAIL: the first attached object of mailInfo goes to the mailbox; code 2 when it is unknown. */
    private void mailAttachment(HttpStandIn.Request r) {
        if (standIn.login.requireUser(r) == null) {
            return;
        }
        String info = r.param("mailInfo", "");
        Matcher id = Pattern.compile("\"attachFilesInfo\":\\[\"([^\"]*)\"").matcher(info);
        Object[] o = id.find() ? objects.get(id.group(1)) : null;
        if (o == null) {
            r.json(Json.obj("code", 2));
            return;
        }
        mails.add(new String[] {info, (String) o[0]});
        r.json(Json.obj("code", 0));
    }

    /** The content of the first part of a multipart/form-data body. */
    private static byte[] filePart(HttpStandIn.Request r) {
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = type.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = r.body;
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] tail = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, headEnd, 0);
        if (start < 0) {
            return null;
        }
        start += headEnd.length;
        int end = indexOf(body, tail, start);
        return end < 0 ? null : Arrays.copyOfRange(body, start, end);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
