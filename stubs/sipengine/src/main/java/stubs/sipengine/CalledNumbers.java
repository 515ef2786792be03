/*
 * Part of the SIP engine stand-in (see SwigHeap): what the native CalledNumber does with a dialled
 * string or SIP address. It splits "Name" <sip:user:password@domain;params> into its parts and
 * writes the parts back as a SIP address.
 */
package stubs.sipengine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CalledNumbers {

    private static final Pattern NAME_ADDR = Pattern.compile("\\s*(?:\"([^\"]*)\"|([^<\"]*?))\\s*<([^>]*)>.*");
    private static final Pattern SCHEME = Pattern.compile("(?i)(sips?|tel):(.*)");

    private CalledNumbers() {
    }

    /** init(userId, domain) when domain is given, else init(calledNumber). */
    static void init(SwigHeap.Obj o, String raw, String domain) {
        if (domain != null) {
            o.put("RawData", raw).put("UserId", raw).put("Domain", domain).put("UriScheme", 1).put("Uri", uri(raw, domain));
            return;
        }
        String address = raw == null ? "" : raw.trim();
        o.put("RawData", address);
        Matcher nameAddr = NAME_ADDR.matcher(address);
        if (nameAddr.matches()) {
            String name = nameAddr.group(1) != null ? nameAddr.group(1) : nameAddr.group(2);
            if (!name.isEmpty())
                o.put("DisplayName", name);
            address = nameAddr.group(3).trim();
        }
        int scheme = 0;
        Matcher schemed = SCHEME.matcher(address);
        if (schemed.matches()) {
            scheme = schemed.group(1).equalsIgnoreCase("sip") ? 1 : schemed.group(1).equalsIgnoreCase("sips") ? 2 : 3;
            address = schemed.group(2);
        }
        String user = address;
        String host = "";
        int at = address.lastIndexOf('@');
        if (at >= 0) {
            user = address.substring(0, at);
            host = address.substring(at + 1).split("[;?>]", 2)[0];
        } else if (scheme == 1 || scheme == 2) {
            user = "";
            host = address.split("[;?>]", 2)[0];
        }
        int colon = user.indexOf(':');
        if (colon >= 0) {
            o.put("Password", user.substring(colon + 1));
            user = user.substring(0, colon);
        }
        o.put("UserId", user).put("Domain", host).put("UriScheme", scheme).put("Uri", uri(user, host));
    }

    static String generate(SwigHeap.Obj o) {
        String uri = uri(o.str("UserId"), o.str("Domain"));
        if (uri.isEmpty() || o.str("DisplayName").isEmpty())
            return uri;
        return "\"" + o.str("DisplayName") + "\" <" + uri + ">";
    }

    private static String uri(String user, String domain) {
        if (user.isEmpty() && domain.isEmpty())
            return "";
        return "sip:" + (user.isEmpty() ? domain : domain.isEmpty() ? user : user + "@" + domain);
    }
}
