package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the voice-messaging server behind the app's DataUrl, which can't be had here. It
 * keeps each account's groups, contacts, caller IDs and campaigns in memory and answers the app's
 * Api_v1 calls from what the app sends. A caller ID's one-time code is printed on the console: it
 * stands for the SMS that the real service sends. It places no calls, since the telephony behind
 * the real service isn't rebuilt, so every campaign reports no duration and none answered.
 *
 * <p>Run: {@code VoiceServer PORT EMAIL:PASSWORD:CREDIT ...} (port 0 takes a free one); it listens
 * on this machine's loopback address.
 */
public class VoiceServer {
    private static final String STAMP = "yyyy-MM-dd HH:mm:ss";

    /** An account, with the voice credit it has left. */
    private static class Account {
        final String password;
        int credit;
        final List<JSONObject> groups = new ArrayList<>();
        final List<JSONObject> contacts = new ArrayList<>();
        final Map<String, JSONObject> callers = new LinkedHashMap<>();
        final List<JSONObject> campaigns = new ArrayList<>();

        Account(String password, int credit) {
            this.password = password;
            this.credit = credit;
        }
    }

    /** Ends a request with an HTTP error status. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** The last code sent to each number, as the phone that gets the SMS would show it. */
    private final Map<String, String> sms = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    public VoiceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Api_v1/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        VoiceServer server = new VoiceServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split(":");
            server.addAccount(account[0], account[1], Integer.parseInt(account[2]));
        }
        System.out.println("Voice server stand-in on " + server.url());
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public synchronized void addAccount(String email, String password, int credit) {
        accounts.put(email, new Account(password, credit));
    }

    public synchronized String codeSentTo(String number) {
        return sms.get(number);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String call = exchange.getRequestURI().getPath().substring("/Api_v1/".length());
            JSONObject answer = answer(call, exchange, exchange.getRequestBody().readAllBytes());
            // A group, contact or caller ID that was made is answered 201 Created.
            if (call.startsWith("add") && (answer.optBoolean("success") || answer.optString("status").equals("success"))) {
                status = 201;
            }
            reply = answer.toString();
        } catch (Refused e) {
            status = e.status;
            reply = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String call, HttpExchange exchange, byte[] body) throws Refused, JSONException {
        if (call.equals("login")) {
            JSONObject in = json(body);
            Account account = accounts.get(field(in, "username"));
            if (account == null || !account.password.equals(field(in, "password"))) {
                throw new Refused(401, "Wrong username or password");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, account);
            return new JSONObject().put("bearer", token);
        }
        if (call.equals("resetPassword")) {
            if (!accounts.containsKey(field(json(body), "email"))) {
                throw new Refused(400, "Unknown email");
            }
            return new JSONObject().put("success", true);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (account == null) {
            throw new Refused(401, "Not authorized");
        }
        switch (call) {
            case "checkBalance":
                return success(new JSONObject().put("voice_credit", String.valueOf(account.credit)));
            case "addGroup":
                account.groups.add(new JSONObject().put("ID", String.valueOf(nextId++)).put("Group_name", field(json(body), "name")));
                return new JSONObject().put("status", "success");
            case "getGroup":
                JSONArray groups = new JSONArray();
                for (JSONObject group : account.groups) {
                    groups.put(new JSONObject(group.toString()).put("grpCount", String.valueOf(members(account, group.getString("ID")).size())));
                }
                return new JSONObject().put("Group", groups);
            case "addContact":
                return addContact(account, json(body));
            case "getContact":
                return getContact(account, json(body));
            case "addCallerId":
                return addCallerId(account, json(body));
            case "resendCallerId": {
                JSONObject caller = account.callers.get(field(json(body), "caller_id"));
                if (caller == null || caller.getBoolean("verified")) {
                    return new JSONObject().put("success", false);
                }
                sendCode(caller);
                return new JSONObject().put("success", true);
            }
            case "verifyCallerId": {
                JSONObject in = json(body);
                JSONObject caller = account.callers.get(field(in, "caller_id"));
                String otp = field(in, "otp");
                if (caller == null || caller.getBoolean("verified") || !caller.getString("otp").equals(otp)) {
                    return failure("The code is not valid");
                }
                caller.put("verified", true);
                return new JSONObject().put("success", true);
            }
            case "getCallerId":
                JSONArray callers = new JSONArray();
                for (JSONObject caller : account.callers.values()) {
                    if (caller.getBoolean("verified")) {
                        callers.put(new JSONObject().put("Name", caller.getString("Name")).put("caller_id", caller.getString("caller_id")));
                    }
                }
                return new JSONObject().put("caller", callers);
            case "voicecall":
                return voicecall(account, multipart(exchange, body));
            case "campaignReport":
                return campaignReport(account, json(body));
            default:
                throw new Refused(404, "No such call: " + call);
        }
    }

    private JSONObject addContact(Account account, JSONObject in) throws Refused, JSONException {
        String name = field(in, "name");
        String number = field(in, "number");
        String group = field(in, "group");
        if (findGroup(account, group) == null) {
            return new JSONObject().put("status", "failed").put("message", "Unknown group");
        }
        account.contacts.add(new JSONObject().put("ID", String.valueOf(nextId++)).put("Contact_name", name)
                .put("Contact_number", number).put("group", group));
        return new JSONObject().put("status", "success");
    }

    /** The contacts whose name contains the given name, of one group or, for "0", of all. */
    private JSONObject getContact(Account account, JSONObject in) throws Refused, JSONException {
        String name = field(in, "name");
        String group = field(in, "group_id");
        JSONArray contacts = new JSONArray();
        for (JSONObject contact : account.contacts) {
            if (contact.getString("Contact_name").contains(name) && (group.equals("0") || contact.getString("group").equals(group))) {
                contacts.put(new JSONObject().put("ID", contact.getString("ID")).put("Contact_name", contact.getString("Contact_name"))
                        .put("Contact_number", contact.getString("Contact_number")));
            }
        }
        return new JSONObject().put("Contact", contacts);
    }

    private JSONObject addCallerId(Account account, JSONObject in) throws Refused, JSONException {
        String name = field(in, "caller_name");
        String number = field(in, "caller_id");
        if (account.callers.containsKey(number)) {
            return new JSONObject().put("success", false).put("data",
                    new JSONObject().put("mobile_no", new JSONArray().put("The mobile no has already been taken.")));
        }
        JSONObject caller = new JSONObject().put("Name", name).put("caller_id", number).put("verified", false);
        account.callers.put(number, caller);
        sendCode(caller);
        return new JSONObject().put("success", true);
    }

    private void sendCode(JSONObject caller) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        caller.put("otp", code);
        sms.put(caller.getString("caller_id"), code);
        System.out.println("SMS to " + caller.getString("caller_id") + ": your code is " + code);
    }

    /**
     * Stores a campaign to the distinct typed numbers and the contacts of the groups, one call
     * each, and takes the calls from the voice credit.
     */
    private JSONObject voicecall(Account account, Map<String, String> in) throws Refused, JSONException {
        for (String name : new String[]{"number", "group", "caller_id", "isSchedule", "datetime", "input_file_name"}) {
            if (!in.containsKey(name)) {
                throw new Refused(400, "Missing " + name);
            }
        }
        JSONObject caller = account.callers.get(in.get("caller_id"));
        if (caller == null || !caller.getBoolean("verified")) {
            return failure("The caller ID is not verified");
        }
        if (in.get("input_file_name").isEmpty()) {
            return failure("The recording is empty");
        }
        Set<String> numbers = new LinkedHashSet<>();
        for (String number : in.get("number").split(",")) {
            if (!number.trim().isEmpty()) {
                numbers.add(number.trim());
            }
        }
        int total = numbers.size();
        for (String group : in.get("group").split(",")) {
            if (group.isEmpty()) {
                continue;
            }
            if (findGroup(account, group) == null) {
                return failure("Unknown group " + group);
            }
            total += members(account, group).size();
        }
        if (total == 0) {
            return failure("No number to call");
        }
        if (total > account.credit) {
            return failure("Not enough voice credit");
        }
        boolean scheduled = in.get("isSchedule").equals("1");
        Date when = new Date();
        if (scheduled) {
            try {
                when = new SimpleDateFormat(STAMP).parse(in.get("datetime"));
            } catch (ParseException e) {
                return failure("The date and time are not valid");
            }
        }
        account.credit -= total;
        account.campaigns.add(new JSONObject().put("campaign_id", String.valueOf(nextId++))
                .put("total_call", String.valueOf(total)).put("total_number", String.valueOf(total))
                .put("date_submitted", new SimpleDateFormat(STAMP).format(when)).put("duration", "0")
                .put("status", scheduled ? "Scheduled" : "Submitted").put("summary", new JSONObject().put("Answered", "0")));
        return success(new JSONObject().put("message", scheduled ? "Campaign scheduled" : "Campaign submitted")
                .put("total_number", total).put("total_call", total));
    }

    /** The campaigns submitted from datefrom to dateTo, both days included. */
    private JSONObject campaignReport(Account account, JSONObject in) throws Refused, JSONException {
        String id = field(in, "campaign_id");
        String from = field(in, "datefrom");
        String to = field(in, "dateTo");
        if (!from.matches("\\d{4}-\\d{2}-\\d{2}") || !to.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Refused(400, "Dates are yyyy-MM-dd");
        }
        JSONArray data = new JSONArray();
        for (JSONObject campaign : account.campaigns) {
            String day = campaign.getString("date_submitted").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && (id.isEmpty() || id.equals(campaign.getString("campaign_id")))) {
                data.put(campaign);
            }
        }
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject findGroup(Account account, String id) throws JSONException {
        for (JSONObject group : account.groups) {
            if (group.getString("ID").equals(id)) {
                return group;
            }
        }
        return null;
    }

    private static List<JSONObject> members(Account account, String group) throws JSONException {
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject contact : account.contacts) {
            if (contact.getString("group").equals(group)) {
                members.add(contact);
            }
        }
        return members;
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject failure(String error) throws JSONException {
        return new JSONObject().put("success", false).put("error", error);
    }

    private static JSONObject json(byte[] body) throws JSONException {
        return body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private static String field(JSONObject in, String name) throws Refused {
        if (!in.has(name) || in.isNull(name)) {
            throw new Refused(400, "Missing " + name);
        }
        return in.optString(name);
    }

    /** The fields of a multipart/form-data body; a file part gives its content. */
    private static Map<String, String> multipart(HttpExchange exchange, byte[] body) throws Refused {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            throw new Refused(400, "Expected multipart/form-data");
        }
        Map<String, String> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                String value = part.substring(head + 4, part.length() - 2);
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
