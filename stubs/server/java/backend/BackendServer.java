// Stand-in for the app's backend (api.php), written for tests and local runs.
// The app reaches it as an HTTP proxy: every POST to a path ending in api.php is an API call
// (form-encoded "method", "token", ...), every GET is an image. All state is in memory, seeded
// from /backend/seed.json on the class path; every reply is computed from that state.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final int PAGE = 20;                 // rows per list page
    static final int THREADS = 10;              // comment threads per games.getComments page
    static final int FIRST_PARENT = 1000000;    // games.getComments "parent" of the first page
    static final long DAY = 24L * 3600 * 1000;
    static final String SALT = "YOUR_TOKEN_SALT";
    static final Set<Integer> ADMINS = Set.of(1053, 1054, 1057);
    static final String ICONS = "http://images.example/topgames/icons/";
    static final Pattern ICON_PATH = Pattern.compile(".*/icons/(\\d{1,9})\\.png");

    static class User {
        int id, base, visible = 1;
        String login, email, image = "";
        String newEmail, emailCode, loginCode;  // pending e-mail change and login codes
        final Set<Integer> games = new LinkedHashSet<>(), bookmarks = new LinkedHashSet<>();
        final Set<Integer> follows = new HashSet<>();
    }

    static class Game {
        int id, company, base, free = 1, editor, genre = -1;   // genre: confirmed index or -1
        String code, name, review = "";
        long added;
        byte[] icon;
        JSONArray btn = new JSONArray();                      // extra buttons (140/150/160)
        final Map<Integer, Integer> genreVotes = new HashMap<>(), labelVotes = new HashMap<>();  // user -> index
        final Set<Integer> labels = new TreeSet<>();           // confirmed label indices
    }

    static class Company { int id; String name, msg = ""; }

    static class Comment { int id, parent, game, user; String date, msg; }

    static class Promo {
        int code, type;
        String label, head, text, image, name;
        final Map<Integer, Integer> stats = new TreeMap<>();   // stat type -> count
    }

    interface Row<T> { JSONObject of(T pItem) throws JSONException; }

    private final TreeMap<Integer, User> mUsers = new TreeMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final TreeMap<Integer, Game> mGames = new TreeMap<>();
    private final TreeMap<Integer, Company> mCompanies = new TreeMap<>();
    private final TreeMap<Integer, Comment> mComments = new TreeMap<>();
    private final List<Promo> mPromos = new ArrayList<>();
    private final Map<String, String> mMailed = new HashMap<>();
    private Map<Integer, Integer> mPrevPos = new HashMap<>();   // top positions before the last change
    private int mGenres, mLabels, mVersion = 1;                 // mVersion: bumps whenever lists change
    private final int mPromoVersion = 1;                        // promos do not change after seeding
    private int mLastComment;                                   // ids are never reused
    private byte[] mPlaceholder;
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mServer;
    private ExecutorService mPool;

    //-----------------------------------------------------------------------------
    public static BackendServer start(int pPort) throws IOException {
        BackendServer server = new BackendServer();
        try {
            server.load();
        } catch (JSONException e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
        server.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), pPort), 0);
        server.mServer.createContext("/", server::handle);
        server.mPool = Executors.newCachedThreadPool();
        server.mServer.setExecutor(server.mPool);
        server.mServer.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mPool.shutdownNow();
    }

    public synchronized String getMailedCode(String pEmail) {
        return pEmail == null ? null : mMailed.get(pEmail.toLowerCase(Locale.ROOT));
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    //----------------------------------------------------------------------------- HTTP
    private void handle(HttpExchange pEx) throws IOException {
        try {
            String path = pEx.getRequestURI().getPath();
            if (path == null) path = "";
            if ("GET".equals(pEx.getRequestMethod())) {
                send(pEx, 200, "image/png", image(path));
            } else if ("POST".equals(pEx.getRequestMethod()) && path.endsWith("api.php")) {
                Map<String, String> params = form(new String(pEx.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject reply;
                synchronized (this) {
                    reply = api(params);
                }
                if (reply == null)
                    send(pEx, 403, "text/plain", "unknown token".getBytes(StandardCharsets.UTF_8));
                else
                    send(pEx, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(pEx, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(pEx, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            pEx.close();
        }
    }

    private static void send(HttpExchange pEx, int pStatus, String pType, byte[] pBody) throws IOException {
        pEx.getResponseHeaders().set("Content-Type", pType);
        pEx.sendResponseHeaders(pStatus, pBody.length);
        try (OutputStream out = pEx.getResponseBody()) {
            out.write(pBody);
        }
    }

    private static Map<String, String> form(String pBody) {
        Map<String, String> params = new HashMap<>();
        for (String pair : pBody.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // A synced game's icon is served back under its URL; everything else gets the placeholder.
    private synchronized byte[] image(String pPath) {
        Matcher m = ICON_PATH.matcher(pPath);
        if (m.matches()) {
            Game g = mGames.get(Integer.parseInt(m.group(1)));
            if (g != null && g.icon != null) return g.icon;
        }
        return mPlaceholder;
    }

    //----------------------------------------------------------------------------- seed
    private static byte[] resource(String pName) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(pName)) {
            if (in == null) throw new IOException("missing resource " + pName);
            return in.readAllBytes();
        }
    }

    private void load() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(resource("/backend/seed.json"), StandardCharsets.UTF_8));
        mPlaceholder = resource("/backend/placeholder.png");
        mGenres = seed.getInt("genres");
        mLabels = seed.getInt("labels");
        long now = System.currentTimeMillis();

        JSONArray arr = seed.getJSONArray("companies");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Company c = new Company();
            c.id = o.getInt("d_id");
            c.name = o.getString("d_name");
            c.msg = o.optString("d_msg");
            mCompanies.put(c.id, c);
        }
        arr = seed.getJSONArray("games");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Game g = new Game();
            g.id = o.getInt("g_id");
            g.code = o.getString("g_code");
            g.name = o.getString("g_name");
            g.company = o.getInt("d_id");
            g.free = o.optInt("g_free", 1);
            g.base = o.optInt("rating");
            g.added = now - o.optInt("days_ago") * DAY;
            g.editor = o.optInt("editor");
            g.review = o.optString("g_review");
            g.genre = o.optInt("genre_confirm", -1);
            if (o.optJSONArray("btn") != null) g.btn = o.getJSONArray("btn");
            votes(o.optJSONArray("genre_votes"), g.genreVotes);
            votes(o.optJSONArray("label_votes"), g.labelVotes);
            JSONArray confirmed = o.optJSONArray("label_confirm");
            for (int k = 0; confirmed != null && k < confirmed.length(); k++) g.labels.add(confirmed.getInt(k));
            mGames.put(g.id, g);
        }
        arr = seed.getJSONArray("users");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            User u = new User();
            u.id = o.getInt("u_id");
            u.login = o.optString("u_login", String.valueOf(u.id));
            u.email = o.has("u_email") ? o.getString("u_email") : null;
            u.visible = o.optInt("u_visible", 1);
            u.image = o.optString("u_image");
            u.base = o.optInt("rating");
            ints(o.optJSONArray("games"), u.games);
            ints(o.optJSONArray("follows"), u.follows);
            ints(o.optJSONArray("bookmarks"), u.bookmarks);
            addUser(u);
        }
        arr = seed.getJSONArray("comments");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Comment c = new Comment();
            c.id = o.getInt("q_id");
            c.parent = o.getInt("q_parent");
            c.game = o.getInt("g_id");
            c.user = o.getInt("u_id");
            c.date = o.getString("q_date");
            c.msg = o.getString("q_msg");
            mComments.put(c.id, c);
            mLastComment = Math.max(mLastComment, c.id);
        }
        arr = seed.getJSONArray("promos");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Promo p = new Promo();
            p.code = o.getInt("p_code");
            p.type = o.getInt("p_type");
            p.label = o.getString("p_label");
            p.head = o.getString("p_head");
            p.text = o.getString("p_text");
            p.image = o.getString("p_image");
            p.name = o.getString("p_name");
            mPromos.add(p);
        }
        mPrevPos = positions();
    }

    private static void votes(JSONArray pArr, Map<Integer, Integer> pVotes) throws JSONException {
        for (int i = 0; pArr != null && i < pArr.length(); i++)
            pVotes.put(pArr.getJSONArray(i).getInt(0), pArr.getJSONArray(i).getInt(1));
    }

    private static void ints(JSONArray pArr, Set<Integer> pSet) throws JSONException {
        for (int i = 0; pArr != null && i < pArr.length(); i++) pSet.add(pArr.getInt(i));
    }

    private void addUser(User pUser) {
        mUsers.put(pUser.id, pUser);
        mTokens.put(md5(pUser.id + SALT), pUser);
    }

    //----------------------------------------------------------------------------- API
    // Returns the reply, or null for an unknown token (answered with HTTP 403).
    private JSONObject api(Map<String, String> p) throws JSONException {
        String method = str(p, "method");
        if (method.equals("users.register")) return resp(userJson(register()));
        User u = mTokens.get(str(p, "token"));
        if (u == null) return null;
        Game g = mGames.get(num(p, "game_id", 0));

        switch (method) {
            case "users.getStatus": return resp(status(u));
            case "users.changeLogin": return code(changeLogin(u, str(p, "login_new")));
            case "users.setEmail": return code(setEmail(u, str(p, "email_new")));
            case "users.confirmEmail": return code(confirmEmail(u, str(p, "code")));
            case "users.login": return code(login(u, str(p, "login")));
            case "users.confirmLogin": return confirmLogin(str(p, "login"), str(p, "code"));
            case "users.setAvatar":
                u.image = str(p, "avatar");
                changed();
                return resp(obj("code_avatar", 1));
            case "users.controlFlagShowMyGames":
                u.visible = num(p, "flag", 0) == 1 ? 1 : 0;
                changed();
                return code(u.visible);
            case "users.addUser": case "users.delUser":
                return code(follow(u, mUsers.get(num(p, "user_id", 0)), method.equals("users.addUser")));
            case "users.getFriends": case "users.getRequests": case "users.getUserTop": case "users.getUserTopModerator":
            case "users.getUserTopComment": case "users.getUserTopActive": case "users.getUsersByName":
                return userList(u, method, p);

            case "games.updGame": case "games.addGame": case "games.addGameImage": case "games.delGame":
                return sync(u, method, p);
            case "games.getTop": case "games.getNewGames": case "games.getNewGamesMonth": case "games.getFriendGames":
            case "games.getUserGames": case "games.getGamesByCompany": case "games.getGamesByName": case "games.getBookmarks":
            case "games.getTopComment": case "games.getGamesByLabel": case "admin.getPoolGenreNew":
            case "admin.getPoolLabelNew": case "admin.getPoolGenre": case "admin.getPoolLabel":
                return gameList(u, method, p);
            case "games.getGameById": {
                Game byId = mGames.get(num(p, "id", 0));
                JSONArray arr = new JSONArray();
                if (byId != null) arr.put(gameItem(byId, positions(), rating(byId)));
                return resp(arr);
            }
            case "games.getDescr": return g == null ? code(0) : descr(u, g);
            case "games.getTotals": return obj("mark", g != null && u.bookmarks.contains(g.id) ? 1 : 0);
            case "games.markGame":
                if (g == null) return code(0);
                if (!u.bookmarks.remove(g.id)) u.bookmarks.add(g.id);
                changed();
                return code(u.bookmarks.contains(g.id) ? 1 : 0);
            case "games.setCategory": return code(vote(u, g, num(p, "category_new", 0) - 2000, true));
            case "games.setLabel": return code(vote(u, g, num(p, "label_new", 0) - 3000, false));
            case "admin.acceptGenre": case "admin.acceptLabel":
                return code(accept(u, g, method.equals("admin.acceptGenre")));

            case "games.getComments": return comments(u, g, num(p, "parent", FIRST_PARENT));
            case "games.sendComment": return resp(obj("code_comment", sendComment(u, g, num(p, "parent_id", -1), str(p, "text"))));
            case "games.editComment": case "games.delComment":
                return resp(obj("code_comment", changeComment(u, mComments.get(num(p, "comment_id", 0)),
                        method.equals("games.editComment") ? str(p, "text") : null)));
            case "comments.getLast": case "comments.getReply":
                return feed(u, method.equals("comments.getReply"), num(p, "id", 100000000));

            case "company.getCompany": {
                List<Company> all = new ArrayList<>(mCompanies.values());
                all.sort(Comparator.comparingInt((Company c) -> -companyRating(c)));
                return paged(all, num(p, "page", 1), this::companyItem);
            }
            case "company.getCompanyById": {
                Company c = mCompanies.get(num(p, "id", 0));
                return c == null ? code(0) : resp(companyItem(c));
            }
            case "promo.getPromo": {
                JSONArray arr = new JSONArray();
                for (Promo pr : mPromos)
                    arr.put(obj("p_code", pr.code, "p_type", pr.type, "p_label", pr.label, "p_head", pr.head,
                            "p_text", pr.text, "p_image", pr.image, "p_name", pr.name));
                return resp(arr);
            }
            case "promo.sendStat": return code(promoStat(num(p, "type", 0), str(p, "clicks")));
            default: return code(-1);
        }
    }

    //----------------------------------------------------------------------------- users
    private User register() {
        User u = new User();
        u.id = mUsers.lastKey() + 1;
        u.login = String.valueOf(u.id);
        addUser(u);
        changed();
        return u;
    }

    private JSONObject userJson(User pUser) throws JSONException {
        JSONObject o = obj("u_id", pUser.id, "u_login", pUser.login, "u_visible", pUser.visible, "u_image", pUser.image);
        if (pUser.email != null) o.put("u_email", pUser.email);
        return o;
    }

    private JSONObject status(User pUser) throws JSONException {
        long since = System.currentTimeMillis() - DAY;
        int newGames = (int) mGames.values().stream().filter(g -> g.added >= since).count();
        int rating = rating(pUser);
        return obj("s_friend", friends(pUser), "s_friend_new", requests(pUser), "s_game_new", newGames,
                "s_upd", mVersion, "s_promo_cnt", mPromos.size(), "s_promo_upd", mPromoVersion,
                "s_rating", rating, "u_drating", ratingClass(rating));
    }

    private int changeLogin(User pUser, String pLogin) {
        if (!pLogin.matches("[A-Za-z0-9_]{3,20}")) return 110;
        User other = byLogin(pLogin);
        if (other != null && other != pUser) return 111;
        pUser.login = pLogin;
        changed();
        return 1;
    }

    private int setEmail(User pUser, String pEmail) {
        if (pEmail.length() > 100 || !pEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return 120;
        if (byEmail(pEmail, pUser) != null) return 121;
        pUser.newEmail = pEmail;
        pUser.emailCode = mail(pEmail);
        return 1;
    }

    private int confirmEmail(User pUser, String pCode) {
        if (pUser.emailCode == null || !pUser.emailCode.equals(pCode)) return 122;
        if (byEmail(pUser.newEmail, pUser) != null) return 121;   // taken meanwhile
        pUser.email = pUser.newEmail;
        pUser.newEmail = pUser.emailCode = null;
        return 1;
    }

    private int login(User pUser, String pLogin) {
        User target = byLogin(pLogin);
        if (target == null) return 112;
        if (target == pUser) return 116;
        if (target.email == null) return 113;
        target.loginCode = mail(target.email);
        return 1;
    }

    // Success hands over the account's <User>; the phone then switches to it.
    private JSONObject confirmLogin(String pLogin, String pCode) throws JSONException {
        User target = byLogin(pLogin);
        if (target == null) return code(112);
        if (target.loginCode == null || !target.loginCode.equals(pCode)) return code(115);
        target.loginCode = null;
        return resp(userJson(target));
    }

    private String mail(String pEmail) {
        String code = String.format("%05d", mRandom.nextInt(100000));
        mMailed.put(pEmail.toLowerCase(Locale.ROOT), code);
        System.out.println("mail to " + pEmail + ": code " + code);
        return code;
    }

    private User byLogin(String pLogin) {
        for (User u : mUsers.values()) if (u.login.equalsIgnoreCase(pLogin)) return u;
        return null;
    }

    private User byEmail(String pEmail, User pExcept) {
        for (User u : mUsers.values()) if (u != pExcept && pEmail.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    // addUser: I follow them (friends if they already follow me); delUser: no relation left.
    private int follow(User pUser, User pOther, boolean pAdd) {
        if (pOther == null || pOther == pUser) return 0;
        if (pAdd) {
            pUser.follows.add(pOther.id);
        } else {
            pUser.follows.remove(pOther.id);
            pOther.follows.remove(pUser.id);
        }
        changed();
        return 1;
    }

    // Relation of pOther to pUser: 0 none, 1 following, 2 friend, 3 follower, 4 self.
    private static int concept(User pUser, User pOther) {
        if (pUser == pOther) return 4;
        boolean out = pUser.follows.contains(pOther.id), in = pOther.follows.contains(pUser.id);
        return out && in ? 2 : out ? 1 : in ? 3 : 0;
    }

    private int friends(User pUser) {
        return (int) mUsers.values().stream().filter(o -> concept(pUser, o) == 2).count();
    }

    private int requests(User pUser) {
        return (int) mUsers.values().stream().filter(o -> concept(pUser, o) == 3).count();
    }

    private int commentsBy(User pUser) {
        return (int) mComments.values().stream().filter(c -> c.user == pUser.id).count();
    }

    private int votesBy(User pUser) {
        int n = 0;
        for (Game g : mGames.values()) {
            if (g.genreVotes.containsKey(pUser.id)) n++;
            if (g.labelVotes.containsKey(pUser.id)) n++;
        }
        return n;
    }

    private int rating(User pUser) {
        return pUser.base + pUser.games.size() + 2 * commentsBy(pUser) + 3 * friends(pUser);
    }

    // On the client's help scale: 2, 4, 6, 8, 10 mark its five rating classes (<=3, 4-5, 6-7, 8-9, >9).
    private static int ratingClass(int pRating) {
        int cls = 2;
        for (int limit : new int[]{10, 30, 60, 100}) if (pRating >= limit) cls += 2;
        return cls;
    }

    private JSONObject userList(User pUser, String pMethod, Map<String, String> p) throws JSONException {
        List<User> all = new ArrayList<>(mUsers.values());
        switch (pMethod) {
            case "users.getFriends":
                all.removeIf(o -> !pUser.follows.contains(o.id));
                all.sort(Comparator.comparing((User o) -> o.login.toLowerCase(Locale.ROOT)));
                break;
            case "users.getRequests": all.removeIf(o -> concept(pUser, o) != 3); break;
            case "users.getUserTop": all.sort(Comparator.comparingInt((User o) -> -rating(o))); break;
            case "users.getUserTopModerator": all.sort(Comparator.comparingInt((User o) -> -votesBy(o))); break;
            case "users.getUserTopComment": all.sort(Comparator.comparingInt((User o) -> -commentsBy(o))); break;
            case "users.getUserTopActive": all.sort(Comparator.comparingInt((User o) -> -o.games.size())); break;
            default: {   // users.getUsersByName
                String text = str(p, "user_login_search").toLowerCase(Locale.ROOT);
                all.removeIf(o -> text.isEmpty() || !o.login.toLowerCase(Locale.ROOT).contains(text));
            }
        }
        return paged(all, num(p, "page", 1), o -> obj("u_id", o.id, "u_login", o.login, "u_concept", concept(pUser, o),
                "u_rating", rating(o), "u_visible", o.visible, "u_cnt_users", friends(o), "u_cnt_games", o.games.size(),
                "u_image", o.image, "u_moderator", votesBy(o), "u_comment", commentsBy(o)));
    }

    //----------------------------------------------------------------------------- games
    private int rating(Game pGame) {
        int n = pGame.base;
        for (User u : mUsers.values()) if (u.games.contains(pGame.id)) n++;
        return n;
    }

    // All games, best rated first (ties by id).
    private List<Game> ranked() {
        Map<Integer, Integer> rating = new HashMap<>();
        for (Game g : mGames.values()) rating.put(g.id, rating(g));
        List<Game> all = new ArrayList<>(mGames.values());
        all.sort(Comparator.comparingInt((Game g) -> -rating.get(g.id)));
        return all;
    }

    private Map<Integer, Integer> positions() {
        Map<Integer, Integer> pos = new HashMap<>();
        for (Game g : ranked()) pos.put(g.id, pos.size() + 1);
        return pos;
    }

    private int commentCount(Game pGame) {
        return (int) mComments.values().stream().filter(c -> c.game == pGame.id).count();
    }

    private String companyName(Game pGame) {
        Company c = mCompanies.get(pGame.company);
        return c == null ? "" : c.name;
    }

    private JSONObject gameItem(Game pGame, Map<Integer, Integer> pPos, int pCount) throws JSONException {
        int pos = pPos.get(pGame.id);
        int genre = genreOf(pGame);
        JSONObject o = obj("g_id", pGame.id, "g_code", pGame.code, "g_name", pGame.name, "g_company", companyName(pGame),
                "g_image", ICONS + pGame.id + ".png", "g_group_id", genre < 0 ? 0 : 2000 + genre, "g_free", pGame.free,
                "g_review", pGame.review, "t_id", pos, "t_count", pCount,
                "t_change", mPrevPos.containsKey(pGame.id) ? mPrevPos.get(pGame.id) - pos : 0,
                "g_comment", commentCount(pGame), "g_play", 1);
        if (pGame.added >= System.currentTimeMillis() - DAY) o.put("g_new", "1");
        return o;
    }

    private JSONObject gameList(User pUser, String pMethod, Map<String, String> p) throws JSONException {
        List<Game> ranked = ranked();
        Map<Integer, Integer> count = new HashMap<>();     // t_count other than the rating (friends' games)
        List<Game> rows;
        switch (pMethod) {
            case "games.getTop": rows = ranked; break;
            case "games.getNewGames": case "games.getNewGamesMonth": {
                long since = System.currentTimeMillis() - (pMethod.endsWith("Month") ? 30 : 1) * DAY;
                rows = filter(ranked, g -> g.added >= since);
                rows.sort(Comparator.comparingLong((Game g) -> -g.added).thenComparingInt(g -> -g.id));
                break;
            }
            case "games.getFriendGames":
                for (User o : mUsers.values())
                    if (o != pUser && o.visible == 1 && pUser.follows.contains(o.id))
                        for (int id : o.games) count.merge(id, 1, Integer::sum);
                rows = filter(ranked, g -> count.containsKey(g.id));
                rows.sort(Comparator.comparingInt((Game g) -> -count.get(g.id)));
                break;
            case "games.getUserGames": {
                User o = mUsers.get(num(p, "user_id", 0));
                rows = filter(ranked, g -> o != null && (o == pUser || o.visible == 1) && o.games.contains(g.id));
                break;
            }
            case "games.getGamesByCompany": {
                int company = num(p, "parent_id", 0);
                rows = filter(ranked, g -> g.company == company);
                break;
            }
            case "games.getGamesByName": {
                String text = str(p, "text").toLowerCase(Locale.ROOT);
                rows = filter(ranked, g -> !text.isEmpty() && g.name.toLowerCase(Locale.ROOT).contains(text));
                break;
            }
            case "games.getBookmarks":
                rows = new ArrayList<>();
                for (int id : pUser.bookmarks) if (mGames.containsKey(id)) rows.add(mGames.get(id));
                break;
            case "games.getTopComment":
                rows = filter(ranked, g -> commentCount(g) > 0);
                rows.sort(Comparator.comparingInt((Game g) -> -commentCount(g)));
                break;
            case "games.getGamesByLabel": {
                // 2000+i genre i, 3001+i label i, 1501 editor's choice
                int group = num(p, "group", 0);
                rows = filter(ranked, g -> group == 1501 ? g.editor == 1
                        : group >= 2000 && group < 3000 ? genreOf(g) == group - 2000
                        : labelsOf(g).contains(group - 3001));
                break;
            }
            default: {  // admin pools: games with genre / label votes; "New" = not confirmed yet
                boolean genre = pMethod.contains("Genre"), fresh = pMethod.endsWith("New");
                rows = filter(ranked, g -> ADMINS.contains(pUser.id)
                        && !(genre ? g.genreVotes : g.labelVotes).isEmpty()
                        && !(fresh && (genre ? g.genre >= 0 : !g.labels.isEmpty())));
            }
        }
        Map<Integer, Integer> pos = positions();
        return paged(rows, num(p, "page", 1), g -> gameItem(g, pos, count.getOrDefault(g.id, rating(g))));
    }

    private static List<Game> filter(List<Game> pGames, Predicate<Game> pKeep) {
        List<Game> rows = new ArrayList<>();
        for (Game g : pGames) if (pKeep.test(g)) rows.add(g);
        return rows;
    }

    // games.updGame 0 = known for this user; addGame 1 = send the icon, 0 = linked;
    // addGameImage 1 = created and linked; delGame 1 = unlinked. 2 = refused (client retries later).
    private JSONObject sync(User pUser, String pMethod, Map<String, String> p) throws JSONException {
        String code = str(p, "g_code");
        Game g = null;
        for (Game o : mGames.values()) if (o.code.equals(code)) g = o;
        switch (pMethod) {
            case "games.updGame": return code(g != null && pUser.games.contains(g.id) ? 0 : 2);
            case "games.delGame":
                if (g != null) link(pUser, g, false);
                return code(1);
            case "games.addGame":
                if (g == null) return code(code.isEmpty() ? 2 : 1);
                link(pUser, g, true);
                return code(0);
            default:    // games.addGameImage
                if (g == null) {
                    byte[] icon = base64(str(p, "g_image"));
                    if (code.isEmpty() || icon == null) return code(2);
                    Map<Integer, Integer> prev = positions();
                    link(pUser, newGame(code, icon), true);
                    mPrevPos = prev;
                } else {
                    link(pUser, g, true);
                }
                return code(1);
        }
    }

    private void link(User pUser, Game pGame, boolean pOn) {
        if (pUser.games.contains(pGame.id) == pOn) return;
        Map<Integer, Integer> prev = positions();
        if (pOn) pUser.games.add(pGame.id);
        else pUser.games.remove(pGame.id);
        mPrevPos = prev;
        changed();
    }

    // A game first synced: named after its package, filed under a company named after the
    // package's second part (created when missing).
    private Game newGame(String pCode, byte[] pIcon) {
        String[] parts = pCode.split("\\.");
        if (parts.length == 0) parts = new String[]{pCode};
        String last = parts[parts.length - 1].replace('_', ' ');
        String maker = parts.length >= 3 ? parts[1] : parts[0];
        Game g = new Game();
        g.id = mGames.isEmpty() ? 1 : mGames.lastKey() + 1;
        g.code = pCode;
        g.name = last.isEmpty() ? pCode : Character.toUpperCase(last.charAt(0)) + last.substring(1);
        g.icon = pIcon;
        g.added = System.currentTimeMillis();
        for (Company c : mCompanies.values()) if (c.name.equalsIgnoreCase(maker)) g.company = c.id;
        if (g.company == 0) {
            Company c = new Company();
            c.id = mCompanies.isEmpty() ? 1 : mCompanies.lastKey() + 1;
            c.name = maker;
            mCompanies.put(c.id, c);
            g.company = c.id;
        }
        mGames.put(g.id, g);
        return g;
    }

    private static byte[] base64(String pText) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(pText);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    //----------------------------------------------------------------------------- votes
    // Indices tied for the most votes (none when there are no votes).
    private static Set<Integer> leading(Map<Integer, Integer> pVotes) {
        Map<Integer, Integer> counts = new TreeMap<>();
        for (int idx : pVotes.values()) counts.merge(idx, 1, Integer::sum);
        int max = counts.values().stream().max(Integer::compare).orElse(0);
        Set<Integer> best = new TreeSet<>();
        counts.forEach((idx, n) -> { if (n == max) best.add(idx); });
        return best;
    }

    private static int genreOf(Game pGame) {
        if (pGame.genre >= 0) return pGame.genre;
        Set<Integer> best = leading(pGame.genreVotes);
        return best.isEmpty() ? -1 : best.iterator().next();
    }

    private static Set<Integer> labelsOf(Game pGame) {
        return pGame.labels.isEmpty() ? leading(pGame.labelVotes) : pGame.labels;
    }

    // Votes per index; the requesting user's own vote is sent negative.
    private static JSONArray tally(Map<Integer, Integer> pVotes, int pSize, User pUser) {
        int[] n = new int[pSize];
        for (int idx : pVotes.values()) if (idx >= 0 && idx < pSize) n[idx]++;
        Integer own = pVotes.get(pUser.id);
        JSONArray arr = new JSONArray();
        for (int i = 0; i < pSize; i++) arr.put(own != null && own == i ? -n[i] : n[i]);
        return arr;
    }

    private int vote(User pUser, Game pGame, int pIndex, boolean pGenre) {
        if (pGame == null || pIndex < 0 || pIndex >= (pGenre ? mGenres : mLabels)) return 0;
        (pGenre ? pGame.genreVotes : pGame.labelVotes).put(pUser.id, pIndex);
        changed();
        return 1;
    }

    private int accept(User pUser, Game pGame, boolean pGenre) {
        if (pGame == null || !ADMINS.contains(pUser.id)) return 0;
        Set<Integer> best = leading(pGenre ? pGame.genreVotes : pGame.labelVotes);
        if (best.isEmpty()) return 0;
        if (pGenre) {
            pGame.genre = best.iterator().next();
        } else {
            pGame.labels.clear();
            pGame.labels.addAll(best);
        }
        changed();
        return 1;
    }

    private JSONObject descr(User pUser, Game pGame) throws JSONException {
        JSONArray btn = new JSONArray();
        btn.put(obj("b_concept", 110, "b_label", pGame.name, "b_text", pGame.code));
        btn.put(obj("b_concept", 120, "b_label", companyName(pGame), "b_text", String.valueOf(pGame.company)));
        for (int i = 0; i < pGame.btn.length(); i++) btn.put(pGame.btn.getJSONObject(i));
        JSONObject o = obj("btn", btn, "category", tally(pGame.genreVotes, mGenres, pUser),
                "label", tally(pGame.labelVotes, mLabels, pUser), "cmt_count", commentCount(pGame),
                "g_company_id", pGame.company, "g_company", companyName(pGame));
        if (pGame.genre >= 0) o.put("category_confirm", 2000 + pGame.genre);
        if (!pGame.labels.isEmpty()) {
            JSONArray labels = new JSONArray();
            for (int idx : pGame.labels) labels.put(3000 + idx);
            o.put("label_confirm", labels);
        }
        return o;
    }

    //----------------------------------------------------------------------------- comments
    private boolean hasReplies(Comment pComment) {
        for (Comment c : mComments.values()) if (c.parent == pComment.id && c.id != pComment.id) return true;
        return false;
    }

    private JSONObject commentItem(Comment pComment) throws JSONException {
        User u = mUsers.get(pComment.user);
        return obj("q_id", pComment.id, "q_parent", pComment.parent, "u_login", u == null ? "" : u.login,
                "u_image", u == null ? "" : u.image, "q_date", pComment.date, "q_msg", pComment.msg);
    }

    // Whole threads, newest thread first, the root before its replies (the client's order
    // q_parent DESC, q_id ASC). The client's next-page cursor is the smallest thread root of the
    // page (and that thread's smallest id, the root itself), so "parent" alone says where to go on.
    private JSONObject comments(User pUser, Game pGame, int pBefore) throws JSONException {
        List<Comment> roots = new ArrayList<>();
        for (Comment c : mComments.descendingMap().values())
            if (pGame != null && c.game == pGame.id && c.parent == c.id && c.id < pBefore) roots.add(c);
        JSONArray arr = new JSONArray();
        for (Comment root : roots.subList(0, Math.min(THREADS, roots.size())))
            for (Comment c : mComments.values()) if (c.parent == root.id) arr.put(commentItem(c));
        JSONObject o = obj("response", arr, "g_page_next", roots.size() > THREADS ? 1 : 0);
        // The user's latest own comment without replies is the one that may be edited.
        int edit = 0;
        for (Comment c : mComments.values())
            if (pGame != null && c.game == pGame.id && c.user == pUser.id && !hasReplies(c)) edit = c.id;
        if (edit > 0) o.put("g_edit", edit);
        return o;
    }

    // parent_id -1 (or 0) starts a thread; otherwise it names a comment of the same game.
    private int sendComment(User pUser, Game pGame, int pParent, String pText) {
        if (pGame == null || pText.isEmpty()) return 0;
        Comment parent = pParent > 0 ? mComments.get(pParent) : null;
        if (pParent > 0 && (parent == null || parent.game != pGame.id)) return 130;
        Comment c = new Comment();
        c.id = ++mLastComment;
        c.parent = parent == null ? c.id : parent.parent;
        c.game = pGame.id;
        c.user = pUser.id;
        c.msg = pText;
        c.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
        mComments.put(c.id, c);
        changed();
        return 1;
    }

    // Edit (pText given) or delete (pText null) the author's own comment without replies.
    private int changeComment(User pUser, Comment pComment, String pText) {
        if (pComment == null || pComment.user != pUser.id) return 0;
        if (hasReplies(pComment)) return 140;
        if (pText == null) mComments.remove(pComment.id);
        else if (pText.isEmpty()) return 0;
        else pComment.msg = pText;
        changed();
        return 1;
    }

    // comments.getLast: all comments, newest first; comments.getReply: other users' replies in
    // threads the user started. "id" is the last q_id received (100000000 for the first page).
    private JSONObject feed(User pUser, boolean pReplies, int pBefore) throws JSONException {
        List<Comment> rows = new ArrayList<>();
        for (Comment c : mComments.headMap(pBefore, false).descendingMap().values()) {
            Comment root = mComments.get(c.parent);
            if (!pReplies || (c.parent != c.id && c.user != pUser.id && root != null && root.user == pUser.id)) rows.add(c);
        }
        return paged(rows, 1, c -> {
            Game g = mGames.get(c.game);
            User u = mUsers.get(c.user);
            return obj("q_id", c.id, "u_login", u == null ? "" : u.login, "q_date", c.date, "q_msg", c.msg,
                    "g_id", c.game, "g_code", g == null ? "" : g.code, "g_name", g == null ? "" : g.name,
                    "g_image", ICONS + c.game + ".png");
        });
    }

    //----------------------------------------------------------------------------- companies, promos
    private int companyRating(Company pCompany) {
        int n = 0;
        for (Game g : mGames.values()) if (g.company == pCompany.id) n += rating(g);
        return n;
    }

    private JSONObject companyItem(Company pCompany) throws JSONException {
        int games = (int) mGames.values().stream().filter(g -> g.company == pCompany.id).count();
        return obj("d_id", pCompany.id, "d_name", pCompany.name, "d_msg", pCompany.msg,
                "d_image", "http://images.example/topgames/company/" + pCompany.id + ".png",
                "d_cnt_games", games, "d_rating", companyRating(pCompany));
    }

    // clicks: "<p_code>-<count>;" pairs, added to the promo's count for this stat type.
    private int promoStat(int pType, String pClicks) {
        if (pType != 10 && pType != 40 && pType != 50) return 0;
        for (String pair : pClicks.split(";")) {
            String[] kv = pair.trim().split("-");
            if (kv.length != 2) continue;
            try {
                int promo = Integer.parseInt(kv[0].trim()), count = Integer.parseInt(kv[1].trim());
                for (Promo p : mPromos) if (p.code == promo && count > 0) p.stats.merge(pType, count, Integer::sum);
            } catch (NumberFormatException e) {
                // skip a malformed pair
            }
        }
        return 1;
    }

    //----------------------------------------------------------------------------- helpers
    private void changed() {
        mVersion++;
    }

    private static <T> JSONObject paged(List<T> pAll, int pPage, Row<T> pRow) throws JSONException {
        int from = Math.max(pPage - 1, 0) * PAGE;
        JSONArray arr = new JSONArray();
        for (int i = from; i < Math.min(pAll.size(), from + PAGE); i++) arr.put(pRow.of(pAll.get(i)));
        return obj("response", arr, "g_page_next", pAll.size() > from + PAGE ? 1 : 0);
    }

    private static JSONObject obj(Object... pKeyValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pKeyValues.length; i += 2) o.put((String) pKeyValues[i], pKeyValues[i + 1]);
        return o;
    }

    private static JSONObject resp(Object pValue) throws JSONException {
        return obj("response", pValue);
    }

    private static JSONObject code(int pCode) throws JSONException {
        return resp(obj("code", pCode));
    }

    private static String str(Map<String, String> p, String pKey) {
        return p.getOrDefault(pKey, "").trim();
    }

    private static int num(Map<String, String> p, String pKey, int pDefault) {
        try {
            return Integer.parseInt(str(p, pKey));
        } catch (NumberFormatException e) {
            return pDefault;
        }
    }

    static String md5(String pText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pText.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
