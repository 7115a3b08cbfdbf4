/*
 * Replacement backend: the plain HTML pages the app opens by URL from its config
 * (points rules, points mall, reward, mall, activity). Their links use the app's schemes.
 */
package com.selneria.toys.stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

class StorePages {
    static Store.Blob page(Store st, String name) {
        String title;
        String links = "";
        switch (name) {
            case "rules.html":
                title = "积分规则";
                links = "<p>每天签到得积分，连续签到得更多。</p>";
                break;
            case "mall.html":
                title = "积分商城";
                links = "<a id='login' href='login://?from=mall'>登录</a>";
                // 每个会员产品一个购买链接（种子文件的 vipList）
                for (Map<String, Object> vip : st.seed.vipList) {
                    links += "<a href='pay://promotion?vipPrice=" + vip.get("vipPrice") + "&vipGuid=" + vip.get("vipGuid")
                            + "&partnerProductId=" + vip.get("partnerProductId") + "&vipName=" + vip.get("vipDesc") + "'>购买"
                            + vip.get("vipDesc") + "</a>";
                }
                links += "<script>function isPhoneLogin(token, mobile, showIntegral) {"
                        + " document.getElementById('login').innerText = '已登录 ' + mobile; }</script>";
                break;
            case "reward.html":
                title = "奖励中心";
                links = "<a id='share' href='share://?imgUrl=" + st.server.fileUrl("coupon.png") + "&title=优惠券'>分享领券</a>";
                break;
            case "shop.html":
                title = "商城";
                break;
            case "activity.html":
                title = "活动";
                break;
            case "share.html":
                title = "分享";
                break;
            default:
                return null;
        }
        String html = "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + links + "</body></html>";
        return new Store.Blob(html.getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
    }
}
