// Stand-in for the app's backend: the routes that net/Api.kt calls and what they do (login by SMS code,
// WeChat binding, content with paid-content gating, comments, likes, collections, stocks, points, risk
// evaluation, messages, version). Paid content and billing stay closed: orders are recorded unpaid and no
// route grants a paid subscription; only the seed file can hold one.
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Ctx;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.StubServer.route;
import static stubserver.Store.D;
import static stubserver.Store.I;
import static stubserver.Store.S;
import static stubserver.Store.add;
import static stubserver.Store.map;
import static stubserver.Store.now;
import static stubserver.Store.page;
import static stubserver.Store.today;

@SuppressWarnings("unchecked")
final class Routes {
    static final String BASE = "https://" + StubServer.HOST + "/";
    static final String NOT_RATED = "未评级";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The three kinds of content; commentType as ConstantsConfig.COMMENT_TYPE_ARTICLE / _DYNEMIC / _QUESTION. */
    static final class Kind {
        final String key, table, type, prefix;
        final int commentType;

        Kind(String key, String table, String type, String prefix, int commentType) {
            this.key = key;
            this.table = table;
            this.type = type;
            this.prefix = prefix;
            this.commentType = commentType;
        }
    }

    static final Kind ARTICLE = new Kind("a", "articles", "zlArticle", "api/common/zlArticle", 1),
            TREND = new Kind("t", "trends", "zlTrend", "api/common/zlTrend", 3),
            QA = new Kind("q", "questions", "zlQa", "api/common/zlQa", 2);
    static final Kind[] KINDS = {ARTICLE, TREND, QA};
    // ConstantsConfig.BANNER_TYPE_ARTICLE and BANNER_TYPE_QUESTION
    static final int BANNER_ARTICLE = 2, BANNER_QUESTION = 3;

    static Store db() {
        return StubServer.store;
    }

    static void register() {
        // ---- login
        route("POST", "api/common/noAuth/sendSMS", c -> {
            String phone = phone(c.s("mobilePhone"));
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            db().sms.put(phone, code);
            db().smsLog.put(phone, code);
            System.out.println("[stub-server] SMS to " + phone + ": " + code);
            return true;
        });
        route("POST", "api/common/noAuth/mobile/regOrLogin", c -> {
            String phone = phone(c.s("mobilePhone"));
            checkCode(phone, c.s("kaptcha"));
            return signIn(userByPhone(phone, true));
        });
        route("GET", "api/common/noAuth/wechatLoginAndroid", c -> {
            String openId = openId(c);
            Map<String, Object> u = db().first("users", r -> openId.equals(S(r, "wxOpenId")));
            if (u == null) throw new ApiError(699, "微信账号未绑定手机号");
            return signIn(u);
        });
        route("GET", "api/common/noAuth/wechatLoginAndroid2", c -> {
            String openId = openId(c), phone = phone(c.s("mobilePhone"));
            checkCode(phone, c.s("kaptcha"));
            Map<String, Object> u = userByPhone(phone, true);
            for (Map<String, Object> o : db().rows("users")) if (openId.equals(S(o, "wxOpenId"))) o.remove("wxOpenId");
            u.put("wxOpenId", openId);
            return signIn(u);
        });

        // ---- profile, points, messages
        route("GET", "api/m/my/index", c -> {
            Map<String, Object> u = c.user();
            return map("wxUser", wxUser(u), "tqStatus", tq(u), "lastTqTime", S(u, "lastTqTime"),
                    "newMessage", unread(commentsToMe(u)) + unread(notices(u)), "isCheckIn", today().equals(S(u, "lastCheckInDate")) ? 1 : 0);
        });
        route("POST", "api/common/my/user/name/update", c -> {
            Map<String, Object> u = c.user();
            String name = c.s("userName");
            if (name.isEmpty() || name.length() > 20) throw new ApiError(400, "昵称需为1到20个字");
            u.put("nickName", name);
            return true;
        });
        route("POST", "api/common/my/user/mobilePhone/update", c -> {
            Map<String, Object> u = c.user();
            String phone = phone(c.s("mobilePhone"));
            Map<String, Object> other = userByPhone(phone, false);
            if (other != null && other != u) throw new ApiError(400, "该手机号已绑定其他账号");
            checkCode(phone, c.s("kaptcha"));
            u.put("mobilePhone", phone);
            return true;
        });
        route("POST", "api/common/my/user/avatar/update", c -> {
            Map<String, Object> u = c.user();
            if (c.file == null || c.file.length == 0) throw new ApiError(400, "请选择头像图片");
            String path = "static/upload/avatar-" + I(u, "id") + "-" + System.currentTimeMillis() + ".jpg";
            db().files.put(path, c.file);
            u.put("avatarUrl", BASE + path);
            return BASE + path;
        });
        route("GET", "api/common/my/dailyCheckIn", c -> {
            Map<String, Object> u = c.user();
            if (today().equals(S(u, "lastCheckInDate"))) throw new ApiError(400, "今日已签到");
            u.put("lastCheckInDate", today());
            int n = award(u, "checkIn", "每日签到");
            c.extra.put("thisTimePoints", n);
            return map("points", I(u, "points"), "thisTimePoints", n);
        });
        route("GET", "api/common/my/points/index", c -> {
            Map<String, Object> u = c.user();
            int points = I(u, "points");
            Map<String, Object> next = levels().stream().filter(l -> I(l, "levelPoints") > points).findFirst().orElse(null);
            return map("points", points, "nowLevel", level(points), "nextLevel", next, "pointsDValue", next == null ? 0 : I(next, "levelPoints") - points,
                    "levelList", levels(), "pointsSettingList", db().rows("pointsSettings"));
        });
        route("GET", "api/common/my/points/list", c -> {
            Map<String, Object> u = c.user();
            return page(newest(db().where("points", r -> I(r, "userId") == I(u, "id"))), c.pageNum(), c.pageSize());
        });
        route("GET", "api/common/my/system/notice/list", c -> {
            Map<String, Object> u = c.user();
            List<Map<String, Object>> all = notices(u);
            int unread = unread(all);
            Map<String, Object> page = page(all, c.pageNum(), c.pageSize());
            for (Object n : (List<?>) page.get("records")) db().flags.put("read:n:" + I((Map<String, Object>) n, "id") + ":" + I(u, "id"), now());
            return map("systemNoticePage", page, "newSystemMessage", unread, "newZlCommentMessage", unread(commentsToMe(u)));
        });
        route("GET", "api/common/my/zlMessage/list", c -> {
            Map<String, Object> u = c.user();
            List<Map<String, Object>> all = commentsToMe(u);
            int unread = unread(all);
            Map<String, Object> page = page(all, c.pageNum(), c.pageSize());
            for (Object m : (List<?>) page.get("records")) db().find("comments", I((Map<String, Object>) m, "id")).put("isRead", 1);
            return map("zlCommentMessagePage", page, "newZlCommentMessage", unread, "newSystemMessage", unread(notices(u)));
        });

        // ---- home, banners, winds, search
        route("GET", "api/m/home/index", c -> {
            Map<String, Object> u = c.optUser();
            return map("bannerPage", page(sorted(db().rows("banners"), "sort"), 1, 10), "windPage", page(winds(u), 1, 10),
                    "zlArticleClassifyPage", page(sorted(db().rows("articleClassifies"), "sort"), 1, 100),
                    "zlArticlePage", page(list(ARTICLE, u, r -> true), 1, 10));
        });
        route("GET", "api/common/zlArticle/articleClassify/list", c -> {
            int id = c.i("articleClassifyId", -1);
            return page(list(ARTICLE, c.optUser(), r -> I(r, "classifyId") == id), c.pageNum(), c.pageSize());
        });
        route("GET", "api/common/other/banner/detail/{}", c -> {
            Map<String, Object> b = db().find("banners", c.id(0));
            if (b == null) throw new ApiError(404, "内容不存在或已下线");
            Map<String, Object> m = new LinkedHashMap<>(b);
            int type = I(b, "bannerType");
            Map<String, Object> subject = type == BANNER_ARTICLE ? db().find("articles", I(b, "subjectId"))
                    : type == BANNER_QUESTION ? db().find("questions", I(b, "subjectId")) : null;
            if (subject != null) {
                Map<String, Object> col = col(I(subject, "zlId"));
                m.putAll(map("zlId", I(subject, "zlId"), "zlType", I(col, "zlType"), "zlSubscribeType", subType(c.optUser(), col), "isOpen", I(subject, "isOpen")));
            }
            return m;
        });
        route("GET", "api/common/other/wind/list", c -> page(winds(c.optUser()), c.pageNum(), c.pageSize()));
        route("GET", "api/common/other/wind/detail/{}", c -> {
            int id = c.id(0);
            Map<String, Object> w = db().find("winds", id);
            if (w == null || I(w, "isDel") == 1) throw new ApiError(404, "内容不存在或已下线");
            Map<String, Object> wind = new LinkedHashMap<>(w);
            wind.put("articleSum", published(ARTICLE).stream().filter(a -> I(a, "windId") == id).count());
            return map("wind", wind, "windArticlePage", page(list(ARTICLE, c.optUser(), a -> I(a, "windId") == id), c.pageNum(), c.pageSize()));
        });
        route("GET", "api/v4/common/3in1/discovery", c -> {
            String kw = c.s("keyword");
            return page(mixed(c.optUser(), (k, r) -> matches(r, kw)), c.pageNum(), c.pageSize());
        });

        // ---- columns and subscriptions
        route("GET", "api/v5/common/zl/detail/{}", c -> {
            Map<String, Object> u = c.optUser(), col = col404(c.id(0));
            return map("zl", colView(col, u), "experienceMarketing", col.get("experienceMarketing"), "discountMarketing", col.get("discountMarketing"),
                    "subscribePriceList", col.get("prices") == null ? new ArrayList<>() : col.get("prices"),
                    "tqStatus", u == null ? NOT_RATED : tq(u), "astTqTime", S(u, "lastTqTime"));
        });
        route("GET", "api/v5/common/zl/list", c -> page(columns(c.optUser(), col -> true), c.pageNum(), c.pageSize()));
        route("GET", "api/common/zl/my/list", c -> {
            Map<String, Object> u = c.optUser();
            return page(u == null ? new ArrayList<>() : columns(u, col -> subType(u, col) == 2), c.pageNum(), c.pageSize());
        });
        route("GET", "api/v4/common/3in1/zlContent", c -> {
            int id = I(col404(c.i("zlId", 0)), "id");
            return page(mixed(c.optUser(), (k, r) -> I(r, "zlId") == id), c.pageNum(), c.pageSize());
        });
        route("GET", "api/v4/common/3in1/subscribe", c -> {
            Map<String, Object> u = c.optUser();
            String kw = c.s("keyword");
            return page(u == null ? new ArrayList<>() : mixed(u, (k, r) -> subType(u, col(I(r, "zlId"))) == 2 && matches(r, kw)), c.pageNum(), c.pageSize());
        });
        route("POST", "api/v4/common/zl/subscribeForFree/{}", c -> {
            Map<String, Object> u = c.user(), col = col404(c.id(0));
            if (I(col, "zlType") != 2) throw new ApiError(400, "付费专栏需购买后订阅");
            if (freeSub(u, col) == null) db().put("subscriptions", map("userId", I(u, "id"), "zlId", I(col, "id"), "kind", "free", "startTime", now()));
            return true;
        });
        route("POST", "api/v4/common/zl/unsubscribe/{}", c -> {
            Map<String, Object> u = c.user(), col = col404(c.id(0));
            if (I(col, "zlType") != 2) throw new ApiError(400, "付费专栏不能退订");
            db().rows("subscriptions").remove(freeSub(u, col));
            return true;
        });

        // ---- articles, trends, Q&A: details and lists
        route("GET", "api/common/zlArticle/zl/list", c -> {
            int id = c.i("zlId", 0);
            return page(list(ARTICLE, c.optUser(), r -> I(r, "zlId") == id), c.pageNum(), c.pageSize());
        });
        route("GET", "api/common/zlArticle/detail/{}", c -> {
            Map<String, Object> u = c.optUser(), a = content404(ARTICLE, c.id(0)), col = col(I(a, "zlId"));
            if (!isFree(col) && I(a, "isOpen") != 1 && activePaid(u, col) && NOT_RATED.equals(tq(u))) throw new ApiError(877, "请先完成风险测评");
            add(a, "readingSum", 1);
            Map<String, Object> d = decorate(ARTICLE, a, u);
            d.put("esZlArticleList", published(ARTICLE).stream().filter(r -> I(r, "zlId") == I(a, "zlId") && r != a).limit(3)
                    .map(r -> toMainNew(ARTICLE, r, u)).collect(Collectors.toList()));
            return map("zlSubscribeType", subType(u, col), "zl", colView(col, u), "zlArticle", d, "zlArticleCommentDtoPage", comments(ARTICLE, I(a, "id"), u));
        });
        route("GET", "api/common/zlTrend/recommend/list", c -> {
            String kw = c.s("keyword");
            Predicate<Map<String, Object>> p = kw.isEmpty() || kw.equals("-1") ? r -> I(r, "recommend") == 1
                    : kw.matches("\\d+") ? r -> I(r, "recommend") == 1 && I(r, "newsType") == Integer.parseInt(kw) : r -> matches(r, kw);
            return page(list(TREND, c.optUser(), p), c.pageNum(), c.pageSize());
        });
        route("GET", "api/common/zlTrend/list", c -> {
            Map<String, Object> u = c.optUser(), col = col404(c.i("zlId", 0));
            if (!isFree(col) && !activePaid(u, col)) throw new ApiError(403, "专栏微评仅对订阅用户开放");
            return page(list(TREND, u, r -> I(r, "zlId") == I(col, "id")), c.pageNum(), c.pageSize());
        });
        route("GET", "api/common/zlTrend/detail/{}", c -> {
            Map<String, Object> u = c.optUser(), t = content404(TREND, c.id(0)), col = col(I(t, "zlId"));
            if (!isFree(col) && I(t, "isOpen") != 1 && !activePaid(u, col)) throw new ApiError(403, "专栏微评仅对订阅用户开放");
            add(t, "readingSum", 1);
            return map("zl", colView(col, u), "zlTrendsDto", decorate(TREND, t, u), "zlTrendsCommentDtoPage", comments(TREND, I(t, "id"), u));
        });
        route("GET", "api/common/zlQa/classify/list", c -> page(sorted(db().rows("qaClassifies"), "sort"), 1, Math.max(1, db().rows("qaClassifies").size())));
        route("GET", "api/common/zlQa/list", c -> {
            int cid = c.i("classifyId", -1), zid = c.i("zlId", -1);
            return page(list(QA, c.optUser(), r -> (cid == -1 || I(r, "classifyId") == cid) && (zid == -1 || I(r, "zlId") == zid)), c.pageNum(), c.pageSize());
        });
        route("POST", "api/common/zlQa/create", c -> {
            Map<String, Object> u = c.user();
            String text = text(c.s("detail"));
            String title = text.split("\n")[0];
            title = title.length() > 30 ? title.substring(0, 30) : title;
            Map<String, Object> q = db().put("questions", map("zlId", 0, "classifyId", 0, "isOpen", 1, "status", 0, "isDel", 0, "askerUid", I(u, "id"),
                    "title", title, "content", text, "detail", text, "summary", title, "likeSum", 0, "collectionSum", 0, "commentSum", 0, "readingSum", 0,
                    "createTime", now(), "upTime", now()));
            return map("id", I(q, "id"));
        });
        route("GET", "api/common/zlQa/detail/{}", c -> {
            Map<String, Object> u = c.optUser(), q = content404(QA, c.id(0)), col = col(I(q, "zlId"));
            boolean readable = canRead(u, col, q);
            add(q, "readingSum", 1);
            List<Map<String, Object>> answers = answers(I(q, "id")).stream().map(a -> answerView(a, u, readable)).collect(Collectors.toList());
            return map("zlQuestion", decorate(QA, q, u), "zlAnswersDtoPage", page(answers, 1, 20), "zlQaCommentDtoPage", comments(QA, I(q, "id"), u));
        });
        route("GET", "api/v4/common/3in1/qa/my/list", c -> {
            Map<String, Object> u = c.user();
            List<Map<String, Object>> mine = db().where("questions", r -> I(r, "askerUid") == I(u, "id") && I(r, "isDel") == 0);
            mine.sort(Comparator.comparing((Map<String, Object> r) -> S(r, "createTime")).reversed());
            return page(mine.stream().map(r -> toMainNew(QA, r, u)).collect(Collectors.toList()), c.pageNum(), c.pageSize());
        });
        route("GET", "api/v4/common/3in1/collection", c -> {
            Map<String, Object> u = c.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (String[] f : flags("col", null, u)) {
                for (Kind k : KINDS) {
                    Map<String, Object> r = k.key.equals(f[1]) ? db().find(k.table, Integer.parseInt(f[2])) : null;
                    if (r != null && I(r, "isDel") == 0) out.add(toMainNew(k, r, u));
                }
            }
            return page(out, c.pageNum(), c.pageSize());
        });

        // ---- per kind: likes, collections, shares, share cards
        for (Kind k : KINDS) {
            if (k != QA) {
                route("POST", k.prefix + "/like/add/{}", c -> like(k.key, k.table, c.id(0), c.user(), true));
                route("POST", k.prefix + "/like/delete/{}", c -> like(k.key, k.table, c.id(0), c.user(), false));
            }
            route("POST", k.prefix + "/collection/add/{}", c -> collect(k, c.id(0), c.user(), true));
            route("POST", k.prefix + "/collection/delete/{}", c -> collect(k, c.id(0), c.user(), false));
            route("GET", k.prefix + "/collection/list", c -> {
                Map<String, Object> u = c.user();
                List<Map<String, Object>> out = new ArrayList<>();
                for (String[] f : flags("col", k.key, u)) {
                    Map<String, Object> r = db().find(k.table, Integer.parseInt(f[2]));
                    if (r != null && I(r, "isDel") == 0) out.add(decorate(k, r, u));
                }
                return page(out, c.pageNum(), c.pageSize());
            });
            route("POST", k.prefix + "/share/{}", c -> {
                Map<String, Object> r = content404(k, c.id(0)), u = c.optUser();
                add(r, "shareSum", 1);
                if (u != null) c.extra.put("thisTimePoints", award(u, "share", "分享《" + S(r, "title") + "》"));
                return true;
            });
            route("POST", k.prefix + "/share/card/{}", c -> {
                Map<String, Object> r = content404(k, c.id(0));
                add(r, "shareCardSum", 1);
                c.extra.put("cardUrl", BASE + "static/card/" + k.type + "-" + I(r, "id") + ".png");
                c.extra.put("qrImgUrl", BASE + "static/qr/" + k.type + "-" + I(r, "id") + ".png");
                return true;
            });
        }
        route("POST", "api/common/zlQa/zlAnswers/like/add/{}", c -> like("an", "answers", c.id(0), c.user(), true));
        route("POST", "api/common/zlQa/zlAnswers/like/delete/{}", c -> like("an", "answers", c.id(0), c.user(), false));

        // ---- comments
        route("POST", "api/common/comment/create", c -> {
            Map<String, Object> u = c.user();
            Kind k = kindOf(c.i("commentType", 0));
            Map<String, Object> subject = content404(k, c.i("subjectId", 0));
            String text = text(c.s("content"));
            int to = c.i("toUid", -1) > 0 ? c.i("toUid", -1) : I(col(I(subject, "zlId")), "zlWxUserId");
            return comment(c, u, k, subject, 0, to, text);
        });
        route("POST", "api/common/comment/reply/create", c -> {
            Map<String, Object> u = c.user(), parent = comment404(c.i("commentId", 0));
            Kind k = kindOf(I(parent, "commentType"));
            Map<String, Object> subject = content404(k, I(parent, "subjectId"));
            String text = text(c.s("content"));
            int top = I(parent, "parentId") == 0 ? I(parent, "id") : I(parent, "parentId");
            return comment(c, u, k, subject, top, c.i("toUid", -1) > 0 ? c.i("toUid", -1) : I(parent, "fromUid"), text);
        });
        route("POST", "api/common/comment/delete/{}", c -> {
            Map<String, Object> u = c.user(), cm = comment404(c.id(0));
            if (I(cm, "fromUid") != I(u, "id")) throw new ApiError(400, "只能删除自己的评论");
            cm.put("isDel", 1);
            Kind k = kindOf(I(cm, "commentType"));
            Map<String, Object> subject = db().find(k.table, I(cm, "subjectId"));
            if (subject != null) add(subject, "commentSum", -1);
            return true;
        });
        route("GET", "api/common/comment/reply/list", c -> {
            Map<String, Object> u = c.optUser(), cm = comment404(c.i("commentId", 0));
            return map("comment", commentView(cm, u, false), "commentReplyPage", page(replies(I(cm, "id"), u), c.pageNum(), c.pageSize()));
        });
        route("POST", "api/v4/common/comment/like/add", c -> like("c", "comments", c.i("commentId", 0), c.user(), true));
        route("POST", "api/v4/common/comment/like/del", c -> like("c", "comments", c.i("commentId", 0), c.user(), false));

        // ---- stocks
        route("GET", "api/v4/common/stock/my/list", c -> {
            Map<String, Object> u = c.user();
            List<Map<String, Object>> mine = db().where("stocks", s -> follow(u, S(s, "stockCode")) != null).stream()
                    .map(s -> stockView(s, u)).collect(Collectors.toList());
            String sort = c.s("sort");
            Comparator<Map<String, Object>> by = sort.equals("nowPri") || sort.equals("increPer") ? Comparator.comparingDouble(m -> D(m, sort))
                    : Comparator.comparing((Map<String, Object> m) -> I(m, "stick")).thenComparing(m -> S(m, "createTime"));
            mine.sort(sort.equals("nowPri") || sort.equals("increPer") ? ("DESC".equalsIgnoreCase(c.s("direction")) ? by.reversed() : by) : by.reversed());
            return page(mine, c.pageNum(), c.pageSize());
        });
        route("POST", "api/v4/common/stock/search", c -> {
            String kw = c.s("keyword").toLowerCase();
            Map<String, Object> u = c.optUser();
            return page(db().where("stocks", s -> (S(s, "stockCode") + " " + S(s, "stockGid") + " " + S(s, "stockName")).toLowerCase().contains(kw))
                    .stream().map(s -> stockView(s, u)).collect(Collectors.toList()), c.pageNum(), c.pageSize());
        });
        route("POST", "api/v4/common/stock/follow/add", c -> {
            Map<String, Object> u = c.user(), s = stock404(c.s("stockCode"));
            if (follow(u, S(s, "stockCode")) == null) db().put("follows", map("userId", I(u, "id"), "stockCode", S(s, "stockCode"), "stick", 0, "createTime", now()));
            return true;
        });
        route("POST", "api/v4/common/stock/follow/del", c -> {
            Map<String, Object> u = c.user(), s = stock404(c.s("stockCode"));
            db().rows("follows").remove(follow(u, S(s, "stockCode")));
            return true;
        });
        route("POST", "api/v4/common/stock/follow/setStick", c -> stick(c, 1));
        route("POST", "api/v4/common/stock/follow/setNotStick", c -> stick(c, 0));
        route("GET", "api/common/other/stock/detail/{}", c -> {
            Map<String, Object> u = c.optUser(), s = db().first("stocks", r -> S(r, "stockCode").equals(c.var(0)));
            if (s == null) return map("result", new ArrayList<>(), "follow", 0);
            int follow = follow(u, S(s, "stockCode")) == null ? 0 : 1;
            Map<String, Object> quote = new LinkedHashMap<>((Map<String, Object>) s.get("quote"));
            quote.putAll(map("gid", S(s, "stockGid"), "name", S(s, "stockName"), "nowPri", S(s, "nowPri"), "increPer", S(s, "increPer"),
                    "date", S(s, "updateTime").split(" ")[0], "time", S(s, "updateTime").replaceFirst(".* ", ""), "follow", follow));
            String chart = BASE + "static/chart/" + S(s, "stockCode");
            Map<String, Object> pictures = map("minurl", chart + "-min.png", "dayurl", chart + "-day.png", "weekurl", chart + "-week.png", "monthurl", chart + "-month.png");
            List<Object> result = new ArrayList<>();
            result.add(map("data", quote, "dapandata", db().conf.get("dapan"), "gopicture", pictures));
            return map("result", result, "follow", follow);
        });
        route("GET", "api/v4/common/3in1/stock/other", c -> {
            String code = c.s("stockCode");
            return page(mixed(c.optUser(), (k, r) -> code.equals(S(r, "stockCode")) || code.equals(S(r, "stockLabelCodeArr"))), c.pageNum(), c.pageSize());
        });

        // ---- risk evaluation
        route("POST", "api/v5/common/damoRiskCheck", c -> {
            Map<String, Object> u = c.user(), answers;
            try {
                answers = Store.GSON.fromJson(c.s("checkQA"), Map.class);
            } catch (RuntimeException e) {
                answers = null;
            }
            List<List<Number>> scores = (List<List<Number>>) db().conf.get("riskScores");
            int score = 0;
            for (int i = 0; i < scores.size(); i++) {
                Object a = answers == null ? null : answers.get(String.valueOf(i + 1));
                int option = a == null || String.valueOf(a).length() != 1 ? -1 : "abcdef".indexOf(String.valueOf(a));
                if (option < 0 || option >= scores.get(i).size()) throw new ApiError(400, "请完成全部" + scores.size() + "道题目");
                score += scores.get(i).get(option).intValue();
            }
            if (!c.s("realName").isEmpty() || !c.s("identityCard").isEmpty()) {
                if (c.s("realName").isEmpty()) throw new ApiError(400, "请填写真实姓名");
                if (!c.s("identityCard").matches("\\d{17}[\\dXx]")) throw new ApiError(400, "身份证号格式不正确");
                u.putAll(map("realName", c.s("realName"), "identityCard", c.s("identityCard"), "realAddress", c.s("realAddress")));
            }
            String level = NOT_RATED;
            for (Map<String, Object> l : sorted(db().rows("riskLevels"), "minScore")) if (score >= I(l, "minScore")) level = S(l, "name");
            u.putAll(map("tqStatus", level, "tqScore", score, "lastTqTime", now()));
            return map("tqStatus", level, "lastTqTime", S(u, "lastTqTime"));
        });

        // ---- beans, orders and payments: orders are recorded unpaid and handed out with unsigned pay parameters; no payment is ever confirmed or credited
        route("GET", "api/common/pay/yandouList", c -> db().conf.get("yandouAmounts"));
        route("GET", "api/common/my/yandou/list", c -> {
            Map<String, Object> u = c.user();
            return map("yanDou", I(u, "yanDou"), "yanDouPage", page(newest(db().where("beans", b -> I(b, "wxUserId") == I(u, "id"))), c.pageNum(), c.pageSize()));
        });
        route("POST", "api/test/addYanDou", c -> {
            Map<String, Object> u = c.user();
            int money = c.i("chargeMoney", -1), channel = c.i("payChannelType", 0);
            if (!((List<Number>) db().conf.get("yandouAmounts")).stream().anyMatch(n -> n.intValue() == money)) throw new ApiError(400, "充值金额无效");
            if (channel != 1 && channel != 2) throw new ApiError(400, "支付方式无效");
            Map<String, Object> o = db().put("orders", map("orderNo", orderNo("YD"), "userId", I(u, "id"), "kind", "yandou", "chargeMoney", money,
                    "payChannelType", channel, "orderPayStatus", 0, "createTime", now()));
            return map("appId", "", "orderNo", S(o, "orderNo"), "type", "yandou");
        });
        route("POST", "api/v5/common/pay/paySubscribe", c -> {
            Map<String, Object> u = c.user(), col = col404(c.i("zlId", 0));
            if (isFree(col)) throw new ApiError(400, "免费专栏无需购买");
            int productId = c.i("productId", -1), type = c.i("type", 4);
            Map<String, Object> exp = (Map<String, Object>) col.get("experienceMarketing");
            // type 6 buys the column's experience offer (typeId), which has no price level
            Map<String, Object> price = type == 6 && exp != null && c.i("typeId", 0) == I(exp, "id")
                    ? map("productId", 0, "month", I(exp, "duration"), "discountPrice", D(exp, "money"), "originalPrice", D(exp, "money"))
                    : ((List<Map<String, Object>>) col.get("prices")).stream().filter(p -> I(p, "productId") == productId).findFirst()
                    .orElseThrow(() -> new ApiError(400, "订阅套餐不存在"));
            String channel = c.s("payChannel");
            if (!channel.equals("ALIPAY_MOBILE") && !channel.equals("WX_APP")) throw new ApiError(400, "支付方式无效");
            int months = Math.max(1, I(price, "month"));
            double cost = D(price, "discountPrice");
            Map<String, Object> o = db().put("orders", map("orderNo", orderNo("ZL"), "userId", I(u, "id"), "kind", "zl", "zlId", I(col, "id"), "zlName", S(col, "name"),
                    "productId", productId, "type", type, "typeId", c.i("typeId", 0), "subscribeNum", I(price, "month"), "costPrice", cost,
                    "originalPrice", D(price, "originalPrice"), "singlePrice", Math.round(cost * 100 / months) / 100.0, "payChannel", channel, "channel", "2",
                    "orderPayStatus", 0, "createTime", now(), "payTime", "", "startTime", "", "endTime", "", "isExpired", 0, "manyTimes", 0,
                    "subscribeType", 1, "subscribeTypeId", I(col, "id")));
            return map("orderNo", S(o, "orderNo"), "result", map("success", true, "payParams", payParams(o, channel)));
        });
        route("GET", "api/v5/common/pay/isPaySuccess", c -> {
            Map<String, Object> u = c.user(), o = db().first("orders", r -> S(r, "orderNo").equals(c.s("orderNo")) && I(r, "userId") == I(u, "id"));
            if (o == null) throw new ApiError(404, "订单不存在");
            return map("paySuccess", false, "thisTimePoints", 0);
        });
        route("GET", "api/v5/common/zlSubscribeRecord/list", c -> {
            Map<String, Object> u = c.user();
            return page(newest(db().where("orders", o -> I(o, "userId") == I(u, "id") && "zl".equals(S(o, "kind")))), c.pageNum(), c.pageSize());
        });

        // ---- version
        route("POST", "api/v5/common/isMustUpdate", c -> {
            Map<String, Object> v = (Map<String, Object>) db().conf.get("version");
            String app = c.s("appVersion");
            boolean must = compareVersions(S(v, "outterversionCode"), app) > 0;
            return map("mustUpdate", must, "outterversionCode", S(v, "outterversionCode"), "downloadUrl", S(v, "downloadUrl"), "remarks", S(v, "remarks"),
                    "openPay", S(v, "openPay"), "isForceUpdate", must && compareVersions(S(v, "minSupported"), app) > 0 ? "2" : "1");
        });
    }

    // ---- users, login, points

    static String phone(String p) {
        if (!p.matches("1\\d{10}")) throw new ApiError(400, "手机号格式不正确");
        return p;
    }

    static String openId(Ctx c) {
        if (c.s("openId").isEmpty()) throw new ApiError(400, "微信授权失败");
        return c.s("openId");
    }

    static void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(db().sms.get(phone))) throw new ApiError(400, "验证码错误");
        db().sms.remove(phone);
    }

    static Map<String, Object> userByPhone(String phone, boolean create) {
        Map<String, Object> u = db().first("users", r -> phone.equals(S(r, "mobilePhone")));
        if (u == null && create) {
            u = db().put("users", map("mobilePhone", phone, "nickName", "股友" + phone.substring(7), "avatarUrl", BASE + "static/avatar/p" + phone + ".png",
                    "points", 0, "yanDou", 0, "userType", 0, "tqStatus", NOT_RATED, "createTime", now()));
            u.put("inviteCode", "QX" + I(u, "id"));
            Map<String, Object> welcome = (Map<String, Object>) db().conf.get("welcomeNotice");
            if (welcome != null) {
                Map<String, Object> n = new LinkedHashMap<>(welcome);
                n.putAll(map("userId", I(u, "id"), "createTime", now()));
                db().put("notices", n);
            }
        }
        return u;
    }

    static Object signIn(Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        db().tokens.put(token, I(u, "id"));
        return map("userId", I(u, "id"), "token", token, "code", S(u, "inviteCode"));
    }

    static String tq(Map<String, Object> u) {
        return S(u, "tqStatus").isEmpty() ? NOT_RATED : S(u, "tqStatus");
    }

    static List<Map<String, Object>> levels() {
        return sorted(db().rows("levels"), "levelPoints");
    }

    static Map<String, Object> level(int points) {
        Map<String, Object> now = null;
        for (Map<String, Object> l : levels()) if (I(l, "levelPoints") <= points) now = l;
        return now;
    }

    static Map<String, Object> wxUser(Map<String, Object> u) {
        return map("id", I(u, "id"), "avatarUrl", S(u, "avatarUrl"), "nickName", S(u, "nickName"), "points", I(u, "points"), "yanDou", I(u, "yanDou"),
                "mobilePhone", S(u, "mobilePhone"), "userType", I(u, "userType"), "levelIcon", S(level(I(u, "points")), "levelIcon"));
    }

    /**
     * Points as the seed's pointsSettings say (the app reads each value from "maxPoints"): the action's setting per time, plus
     * "<key>Step" for each day of an unbroken run of earlier days within a week, at most "<key>DayMax" a day; the history row
     * takes the setting's actionType.
     */
    static int award(Map<String, Object> u, String key, String info) {
        Map<String, Object> s = setting(key), step = setting(key + "Step"), max = setting(key + "DayMax");
        if (s == null) return 0;
        List<Map<String, Object>> done = db().where("points", r -> I(r, "userId") == I(u, "id") && I(r, "actionType") == I(s, "actionType"));
        int give = I(s, "maxPoints");
        if (step != null) {
            Set<String> days = done.stream().map(r -> S(r, "createTime").split(" ")[0]).collect(Collectors.toSet());
            LocalDate d = LocalDate.now().minusDays(1);
            for (int n = 0; n < 6 && days.contains(d.toString()); n++, d = d.minusDays(1)) give += I(step, "maxPoints");
        }
        if (max != null) give = Math.min(give, I(max, "maxPoints") - done.stream().filter(r -> S(r, "createTime").startsWith(today())).mapToInt(r -> I(r, "changePoints")).sum());
        if (give <= 0) return 0;
        add(u, "points", give);
        db().put("points", map("userId", I(u, "id"), "action", S(s, "name"), "actionInfo", info, "actionType", I(s, "actionType"), "changePoints", give,
                "allPoints", I(u, "points"), "createTime", now()));
        return give;
    }

    static Map<String, Object> setting(String key) {
        return db().first("pointsSettings", r -> key.equals(S(r, "key")));
    }

    static List<Map<String, Object>> notices(Map<String, Object> u) {
        return newest(db().where("notices", n -> I(n, "userId") == 0 || I(n, "userId") == I(u, "id"))).stream().map(n -> {
            Map<String, Object> m = new LinkedHashMap<>(n);
            m.put("isRead", db().flags.containsKey("read:n:" + I(n, "id") + ":" + I(u, "id")) ? 1 : 0);
            return m;
        }).collect(Collectors.toList());
    }

    static List<Map<String, Object>> commentsToMe(Map<String, Object> u) {
        return newest(db().where("comments", m -> I(m, "toUid") == I(u, "id") && I(m, "fromUid") != I(u, "id") && I(m, "isDel") == 0))
                .stream().map(m -> commentView(m, u, false)).collect(Collectors.toList());
    }

    static int unread(List<Map<String, Object>> rows) {
        return (int) rows.stream().filter(r -> I(r, "isRead") == 0).count();
    }

    // ---- columns and access

    static Map<String, Object> col(int id) {
        return db().find("columns", id);
    }

    static Map<String, Object> col404(int id) {
        Map<String, Object> col = col(id);
        if (col == null || I(col, "isDel") == 1) throw new ApiError(404, "专栏不存在或已下线");
        return col;
    }

    static boolean isFree(Map<String, Object> col) {
        return col == null || I(col, "zlType") == 2;
    }

    static Map<String, Object> paidSub(Map<String, Object> u, Map<String, Object> col) {
        if (u == null || col == null) return null;
        return db().where("subscriptions", s -> I(s, "userId") == I(u, "id") && I(s, "zlId") == I(col, "id") && "paid".equals(S(s, "kind")))
                .stream().max(Comparator.comparing(s -> S(s, "endTime"))).orElse(null);
    }

    static Map<String, Object> freeSub(Map<String, Object> u, Map<String, Object> col) {
        return db().first("subscriptions", s -> I(s, "userId") == I(u, "id") && I(s, "zlId") == I(col, "id") && "free".equals(S(s, "kind")));
    }

    static boolean activePaid(Map<String, Object> u, Map<String, Object> col) {
        Map<String, Object> s = paidSub(u, col);
        return s != null && S(s, "endTime").compareTo(now()) > 0;
    }

    /** zlSubscribeType: 2 subscribed (active paid, or free column followed), 3 paid subscription expired, 1 otherwise. */
    static int subType(Map<String, Object> u, Map<String, Object> col) {
        if (paidSub(u, col) != null) return activePaid(u, col) ? 2 : 3;
        return col != null && u != null && isFree(col) && freeSub(u, col) != null ? 2 : 1;
    }

    static boolean canRead(Map<String, Object> u, Map<String, Object> col, Map<String, Object> item) {
        return isFree(col) || I(item, "isOpen") == 1 || activePaid(u, col);
    }

    static Map<String, Object> colView(Map<String, Object> col, Map<String, Object> u) {
        if (col == null) return null;
        int id = I(col, "id");
        Map<String, Object> m = new LinkedHashMap<>(col), owner = db().find("users", I(col, "zlWxUserId")), paid = paidSub(u, col);
        m.remove("prices");
        m.remove("experienceMarketing");
        m.remove("discountMarketing");
        for (Kind k : KINDS) m.put(k.key.equals("a") ? "articleSum" : k.key.equals("t") ? "trendsSum" : "qaSum", published(k).stream().filter(r -> I(r, "zlId") == id).count());
        m.putAll(map("subscribeSum", I(col, "subscribeSum") + db().where("subscriptions", s -> I(s, "zlId") == id).size(),
                "zlSubscribeType", subType(u, col), "expireTime", paid == null ? null : S(paid, "endTime"),
                "tqStatus", u == null ? NOT_RATED : tq(u), "lastTqTime", S(u, "lastTqTime"), "userName", S(owner, "nickName"), "userHead", S(owner, "avatarUrl"),
                "newMessageSum", u == null ? 0 : (int) commentsToMe(u).stream().filter(m2 -> I(m2, "isRead") == 0 && I(m2, "zlId") == id).count()));
        return m;
    }

    static List<Map<String, Object>> columns(Map<String, Object> u, Predicate<Map<String, Object>> p) {
        return sorted(db().where("columns", col -> I(col, "isDel") == 0 && p.test(col)), "sort").stream().map(col -> colView(col, u)).collect(Collectors.toList());
    }

    // ---- content

    static List<Map<String, Object>> published(Kind k) {
        return db().where(k.table, r -> I(r, "isDel") == 0 && I(r, "status") == 1);
    }

    static Map<String, Object> content404(Kind k, int id) {
        Map<String, Object> r = db().find(k.table, id);
        if (r == null || I(r, "isDel") == 1) throw new ApiError(404, "内容不存在或已下线");
        return r;
    }

    static boolean matches(Map<String, Object> r, String kw) {
        if (kw.isEmpty()) return true;
        for (String f : new String[]{"title", "summary", "content", "stockName", "stockCode", "stockLabelNameArr", "stockLabelCodeArr"}) if (S(r, f).contains(kw)) return true;
        return false;
    }

    /** The item as the app's beans want it for this user: column fields, like/collect flags, and locked content blanked. */
    static Map<String, Object> decorate(Kind k, Map<String, Object> row, Map<String, Object> u) {
        int id = I(row, "id");
        Map<String, Object> m = new LinkedHashMap<>(row), col = col(I(row, "zlId"));
        if (col != null) m.putAll(map("zlName", S(col, "name"), "zlAvatarUrl", S(col, "avatarUrl"), "zlType", I(col, "zlType")));
        m.putAll(map("zlSubscribeType", subType(u, col), "isLike", flag("like", k.key, id, u), "isCollection", flag("col", k.key, id, u)));
        if (k == ARTICLE) m.put("articleId", id);
        // the app shows an article's HTML body from "detail"; seed rows hold it in "content"
        if (k == ARTICLE) m.putIfAbsent("detail", row.get("content"));
        if (k == QA) m.put("answersSum", answers(id).size());
        if (k != QA && !canRead(u, col, row)) {
            m.put("content", "");
            m.put("detail", "");
            m.remove("trendsImgList");
        }
        return m;
    }

    /** Published items of a kind, sticky first, then newest. */
    static List<Map<String, Object>> list(Kind k, Map<String, Object> u, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> rows = published(k).stream().filter(p).collect(Collectors.toList());
        rows.sort(Comparator.comparing((Map<String, Object> r) -> I(r, "stick")).thenComparing(r -> S(r, "createTime")).reversed());
        return rows.stream().map(r -> decorate(k, r, u)).collect(Collectors.toList());
    }

    interface ItemFilter {
        boolean test(Kind k, Map<String, Object> row);
    }

    /** Articles, trends and Q&A together as MainNewBean, newest first. */
    static List<Map<String, Object>> mixed(Map<String, Object> u, ItemFilter p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Kind k : KINDS) for (Map<String, Object> r : published(k)) if (p.test(k, r)) out.add(toMainNew(k, r, u));
        out.sort(Comparator.comparing((Map<String, Object> m) -> S(m, "createTime")).reversed());
        return out;
    }

    static Map<String, Object> toMainNew(Kind k, Map<String, Object> row, Map<String, Object> u) {
        Map<String, Object> d = decorate(k, row, u), m = map("id", k.type + "-" + I(row, "id"), "type", k.type, "subjectId", I(row, "id"), "updateTime", S(row, "upTime"));
        for (String f : new String[]{"title", "summary", "cover", "createTime", "upTime", "stick", "openStick", "zlId", "zlName", "zlAvatarUrl", "zlType",
                "zlSubscribeType", "stockCode", "stockName", "increPer", "isOpen", "likeSum", "readingSum", "commentSum", "isLike"}) {
            if (d.get(f) != null) m.put(f, d.get(f));
        }
        if (k != ARTICLE) m.put("content", S(d, "content"));
        if (k == TREND) {
            if (S(m, "summary").isEmpty()) m.put("summary", S(d, "content"));
            List<Map<String, Object>> imgs = (List<Map<String, Object>>) d.get("trendsImgList");
            if (imgs != null) m.put("imgList", imgs.stream().map(i -> S(i, "imgSrc")).collect(Collectors.toList()));
        }
        if (k == QA) {
            m.putAll(map("stockCode", S(row, "stockLabelCodeArr"), "stockName", S(row, "stockLabelNameArr"),
                    "increPer", S(db().first("stocks", s -> S(s, "stockCode").equals(S(row, "stockLabelCodeArr"))), "increPer")));
            answers(I(row, "id")).stream().findFirst().ifPresent(a -> m.put("zlAnswersId", I(a, "id")));
        }
        return m;
    }

    static List<Map<String, Object>> answers(int questionId) {
        return sorted(db().where("answers", a -> I(a, "zlQuestionId") == questionId && I(a, "isDel") == 0), "sort");
    }

    static Map<String, Object> answerView(Map<String, Object> a, Map<String, Object> u, boolean readable) {
        Map<String, Object> m = new LinkedHashMap<>(a), col = col(I(a, "zlId"));
        List<Object> imgs = readable && a.get("images") != null ? (List<Object>) a.get("images") : new ArrayList<>();
        m.remove("images");
        m.putAll(map("zlName", S(col, "name"), "zlAvatarUrl", S(col, "avatarUrl"), "zlType", I(col, "zlType"), "zlSubscribeType", subType(u, col),
                "isLike", flag("like", "an", I(a, "id"), u), "zlAnswersImgPage", page(imgs, 1, 20)));
        if (!readable) m.put("content", "");
        return m;
    }

    static List<Map<String, Object>> winds(Map<String, Object> u) {
        return sorted(db().where("winds", w -> I(w, "isDel") == 0), "sort").stream().map(w -> {
            Map<String, Object> m = new LinkedHashMap<>(w);
            List<Map<String, Object>> articles = list(ARTICLE, u, a -> I(a, "windId") == I(w, "id"));
            m.put("articleSum", articles.size());
            if (!articles.isEmpty()) m.putAll(map("subjectId", I(articles.get(0), "id"), "windArticle", articles.get(0)));
            return m;
        }).collect(Collectors.toList());
    }

    // ---- likes, collections

    static int flag(String what, String key, int id, Map<String, Object> u) {
        return u != null && db().flags.containsKey(what + ":" + key + ":" + id + ":" + I(u, "id")) ? 1 : 0;
    }

    /** The user's flags of one sort ("col"/"like"), newest first, as {what, key, id, uid}; key null for all kinds. */
    static List<String[]> flags(String what, String key, Map<String, Object> u) {
        List<String[]> out = new ArrayList<>();
        for (String f : db().flags.keySet()) {
            String[] p = f.split(":");
            if (p[0].equals(what) && (key == null || p[1].equals(key)) && p[3].equals(String.valueOf(I(u, "id")))) out.add(p);
        }
        Collections.reverse(out);
        return out;
    }

    static Object like(String key, String table, int id, Map<String, Object> u, boolean on) {
        Map<String, Object> row = db().find(table, id);
        if (row == null || I(row, "isDel") == 1) throw new ApiError(404, "内容不存在或已删除");
        return toggle("like:" + key + ":" + id + ":" + I(u, "id"), row, "likeSum", on);
    }

    static Object collect(Kind k, int id, Map<String, Object> u, boolean on) {
        return toggle("col:" + k.key + ":" + id + ":" + I(u, "id"), content404(k, id), "collectionSum", on);
    }

    static Object toggle(String flag, Map<String, Object> row, String counter, boolean on) {
        if (on && !db().flags.containsKey(flag)) {
            db().flags.put(flag, now());
            add(row, counter, 1);
        } else if (!on && db().flags.remove(flag) != null) {
            add(row, counter, -1);
        }
        return true;
    }

    // ---- comments

    static Kind kindOf(int commentType) {
        for (Kind k : KINDS) if (k.commentType == commentType) return k;
        throw new ApiError(400, "评论类型错误");
    }

    static String text(String s) {
        if (s.isEmpty()) throw new ApiError(400, "内容不能为空");
        if (s.length() > 500) throw new ApiError(400, "内容不能超过500字");
        return s;
    }

    static Map<String, Object> comment404(int id) {
        Map<String, Object> cm = db().find("comments", id);
        if (cm == null || I(cm, "isDel") == 1) throw new ApiError(404, "评论不存在或已删除");
        return cm;
    }

    static Object comment(Ctx c, Map<String, Object> u, Kind k, Map<String, Object> subject, int parentId, int toUid, String text) {
        Map<String, Object> cm = db().put("comments", map("commentType", k.commentType, "subjectId", I(subject, "id"), "parentId", parentId,
                "fromUid", I(u, "id"), "toUid", toUid, "content", text, "isDel", 0, "isRead", 0, "likeSum", 0, "channel", "android", "createTime", now()));
        add(subject, "commentSum", 1);
        c.extra.put("thisTimePoints", award(u, "comment", "评论《" + S(subject, "title") + "》"));
        c.extra.put("checkInCountDay", 0);
        return commentView(cm, u, false);
    }

    static List<Map<String, Object>> replies(int parentId, Map<String, Object> u) {
        return db().where("comments", r -> I(r, "parentId") == parentId && I(r, "isDel") == 0).stream().map(r -> commentView(r, u, false)).collect(Collectors.toList());
    }

    static Map<String, Object> comments(Kind k, int subjectId, Map<String, Object> u) {
        List<Map<String, Object>> top = newest(db().where("comments", r -> I(r, "commentType") == k.commentType && I(r, "subjectId") == subjectId
                && I(r, "parentId") == 0 && I(r, "isDel") == 0));
        return page(top.stream().map(r -> commentView(r, u, true)).collect(Collectors.toList()), 1, 20);
    }

    static Map<String, Object> commentView(Map<String, Object> cm, Map<String, Object> u, boolean withReplies) {
        Map<String, Object> m = new LinkedHashMap<>(cm);
        Kind k = null;
        for (Kind x : KINDS) if (x.commentType == I(cm, "commentType")) k = x;
        Map<String, Object> subject = k == null ? null : db().find(k.table, I(cm, "subjectId")), col = subject == null ? null : col(I(subject, "zlId"));
        person(m, "from", db().find("users", I(cm, "fromUid")), col);
        person(m, "to", db().find("users", I(cm, "toUid")), col);
        if (subject != null) m.putAll(map("subjectTitle", S(subject, "title"), "subjectCover", S(subject, "cover")));
        if (col != null) m.putAll(map("zlId", I(col, "id"), "zlName", S(col, "name"), "zlAvatarUrl", S(col, "avatarUrl")));
        m.put("isLike", flag("like", "c", I(cm, "id"), u));
        if (withReplies) m.put("commentReplyPage", page(replies(I(cm, "id"), u), 1, 10));
        return m;
    }

    static void person(Map<String, Object> m, String prefix, Map<String, Object> p, Map<String, Object> col) {
        if (p == null) return;
        Map<String, Object> level = level(I(p, "points"));
        m.putAll(map(prefix + "NickName", S(p, "nickName"), prefix + "AvatarUrl", S(p, "avatarUrl"), prefix + "LevelIcon", S(level, "levelIcon"),
                prefix + "LevelName", S(level, "levelName"), prefix + "UPoints", I(p, "points"), prefix + "UType", I(p, "userType"),
                prefix + "IsAuthor", col != null && I(col, "zlWxUserId") == I(p, "id") ? 1 : 0));
    }

    // ---- stocks

    static Map<String, Object> stock404(String code) {
        Map<String, Object> s = db().first("stocks", r -> S(r, "stockCode").equals(code));
        if (s == null) throw new ApiError(404, "股票不存在");
        return s;
    }

    static Map<String, Object> follow(Map<String, Object> u, String code) {
        return u == null ? null : db().first("follows", f -> I(f, "userId") == I(u, "id") && S(f, "stockCode").equals(code));
    }

    static Map<String, Object> stockView(Map<String, Object> s, Map<String, Object> u) {
        Map<String, Object> f = follow(u, S(s, "stockCode"));
        return map("id", I(s, "id"), "stockCode", S(s, "stockCode"), "stockName", S(s, "stockName"), "stockGid", S(s, "stockGid"), "nowPri", S(s, "nowPri"),
                "increPer", S(s, "increPer"), "marketValue", S(s, "marketValue"), "updateTime", S(s, "updateTime"),
                "follow", f == null ? 0 : 1, "stick", I(f, "stick"), "createTime", S(f, "createTime"));
    }

    static Object stick(Ctx c, int stick) {
        Map<String, Object> u = c.user(), f = follow(u, S(stock404(c.s("stockCode")), "stockCode"));
        if (f == null) throw new ApiError(400, "请先加入自选");
        f.put("stick", stick);
        return true;
    }

    // ---- helpers

    static List<Map<String, Object>> sorted(List<Map<String, Object>> rows, String key) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingDouble(r -> D(r, key)));
        return out;
    }

    static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((Map<String, Object> r) -> S(r, "createTime")).thenComparing(r -> I(r, "id")).reversed());
        return out;
    }

    /** Unsigned pay parameters for the order (no merchant account here): an Alipay order string, or WeChat's PayReq fields as JSON. */
    static String payParams(Map<String, Object> o, String channel) {
        String no = S(o, "orderNo"), amount = String.format("%.2f", D(o, "costPrice"));
        if (channel.equals("WX_APP")) {
            // WeChat's Android SDK opens a payment only with a prepayid issued by WeChat Pay and a
            // sign over these fields. Here appid, partnerid and sign are empty, and the prepayid
            // is built from the order number, so the app gets nothing it can pay.
            return Store.GSON.toJson(map("appid", "", "partnerid", "", "prepayid", "prepay-" + no, "noncestr", UUID.randomUUID().toString().replace("-", ""),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", ""));
        }
        String biz = Store.GSON.toJson(map("out_trade_no", no, "total_amount", amount, "subject", S(o, "zlName"), "product_code", "QUICK_MSECURITY_PAY"));
        try {
            // Alipay's app payment requires app_id, sign_type, timestamp and sign among its common
            // parameters. Here app_id is empty and the other three are absent, so the Alipay SDK
            // cannot turn this string into a payment.
            return "app_id=&method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content=" + java.net.URLEncoder.encode(biz, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String orderNo(String prefix) {
        return prefix + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + String.format("%04d", db().rows("orders").size() + 1);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
