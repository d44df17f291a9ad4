package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in server (not the project's code): one XML element of an XMPP stanza, read from a pull
 * parser and written back as text.
 */
public class Xml {
    public final String name;
    public String ns;
    public final Map<String, String> attrs = new LinkedHashMap<String, String>();
    public final List<Xml> children = new ArrayList<Xml>();
    public String text = "";

    public Xml(String name) {
        this(name, null);
    }

    public Xml(String name, String ns) {
        this.name = name;
        this.ns = ns;
    }

    /** Reads the element the parser stands on (a start tag) up to its end tag. */
    public static Xml read(XmlPullParser p) throws Exception {
        Xml x = new Xml(p.getName(), p.getNamespace());
        for (int i = 0; i < p.getAttributeCount(); i++) {
            String prefix = p.getAttributePrefix(i);
            x.attrs.put(prefix == null ? p.getAttributeName(i) : prefix + ":" + p.getAttributeName(i),
                    p.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        while (true) {
            int e = p.next();
            if (e == XmlPullParser.START_TAG) {
                Xml child = read(p);
                if (x.ns != null && x.ns.equals(child.ns)) {
                    child.ns = null;
                }
                x.children.add(child);
            } else if (e == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (e == XmlPullParser.END_TAG || e == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        x.text = text.toString();
        return x;
    }

    public String attr(String name) {
        return attrs.get(name);
    }

    public Xml attr(String name, String value) {
        if (value != null) {
            attrs.put(name, value);
        } else {
            attrs.remove(name);
        }
        return this;
    }

    public Xml add(Xml child) {
        children.add(child);
        return this;
    }

    public Xml text(String t) {
        text = t == null ? "" : t;
        return this;
    }

    public Xml child(String name) {
        for (Xml c : children) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** The first child whose namespace (own or inherited from this element) is the given one. */
    public Xml childNs(String ns) {
        for (Xml c : children) {
            if (ns.equals(c.ns == null ? this.ns : c.ns)) {
                return c;
            }
        }
        return null;
    }

    public String childText(String name) {
        Xml c = child(name);
        return c == null ? null : c.text;
    }

    public Xml copy() {
        Xml x = new Xml(name, ns);
        x.attrs.putAll(attrs);
        for (Xml c : children) {
            x.children.add(c.copy());
        }
        x.text = text;
        return x;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        write(b);
        return b.toString();
    }

    private void write(StringBuilder b) {
        b.append('<').append(name);
        if (ns != null) {
            b.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        if (children.isEmpty() && text.isEmpty()) {
            b.append("/>");
            return;
        }
        b.append('>').append(escape(text));
        for (Xml c : children) {
            c.write(b);
        }
        b.append("</").append(name).append('>');
    }

    public static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '&': b.append("&amp;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&apos;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }
}
