/*
 * Replacement backend: the plain HTML pages the app opens by URL from its config
 * (points rules, points mall, reward, mall, activity). Their links use the app's schemes.
 */
package com.selneria.toys.stub;

import java.nio.charset.StandardCharsets;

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
                links = "<a id='login' href='login://?from=mall'>登录</a>"
                        + "<a id='pay' href='pay://promotion?vipPrice=30&vipGuid=vip-month&partnerProductId=p-month&vipName=包月会员'>购买会员</a>"
                        + "<script>function isPhoneLogin(token, mobile, showIntegral) {"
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
