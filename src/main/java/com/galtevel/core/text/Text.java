/*
 * Each array holds exactly three texts, Korean at index 0, English at 1 and Chinese at 2, and is
 * read as strN[getLN(context)]. Adding a language means adding an entry to every array and a
 * branch in getLN, or an index runs past the end. The markers ### and @@@ stay in the texts for
 * callers to replace. The leading spaces in some texts are part of the strings, so trimming them
 * changes how the texts join to what precedes them.
 */
package com.galtevel.core.text;

import android.content.Context;

import com.galtevel.core.common.Common;

/**
 * The strings table: each array holds one text per language, in the order ko, en, zh.
 */
public class Text {

    /**
     * Any language other than ko and zh falls back to English, including an unknown or null name:
     * "ja" gives 1 and "zh" gives 2. Calling equals on the literal keeps a null name from
     * throwing.
     */
    public static int getLN(Context context) {
        String lang = Common.getLanguageName(context);
        if ("ko".equals(lang)) {
            return 0;
        } else if ("zh".equals(lang)) {
            return 2;
        }
        return 1;
    }

    /**
     * Each text starts mid-sentence, with a leading space or the Korean suffix, so it only reads
     * right after another string, such as a name.
     */
    public static final String[] str1 = {"님 환영합니다.", " logged in.", " 欢迎您。"};
    public static final String[] str3 = {"아이디를 입력해 주세요.", "Please enter your ID.", "请输入账号。"};
    public static final String[] str4 = {"비밀번호를 입력해 주세요.", "Please enter your password.", "请输入密码。"};
    /**
     * Error titles like this one start with a space, like the other titles below.
     */
    public static final String[] str7 = {" 에러", " Error", " 错误"};
    public static final String[] str8 = {"Guest Play시 결제, 친구 맺기 등 일부 기능에 제약이 있을 수 있으며 어플 삭제나 기기 변동시 데이터가 사라질 수 있습니다.",
            "As a guest, some features such as payment and friends may be limited, and your data may be lost when the app is deleted or the device is changed.",
            "游客模式下支付、好友等部分功能可能受限，删除应用或更换设备时数据可能丢失。"};
    public static final String[] str11 = {" 로그인 실패", " Login failed", " 登录失败"};
    public static final String[] str12 = {"아이디 또는 비밀번호가 올바르지 않습니다.", "The ID or password is incorrect.", "账号或密码不正确。"};
    public static final String[] str16 = {" 네트워크 장애", " Network error", " 网络错误"};
    public static final String[] str18 = {" 이용 제한 안내", " Account restricted", " 账号受限"};
    /**
     * ### stands for the reason and @@@ for the number of days. Their order differs by language,
     * so callers must replace them by marker, not by position.
     */
    public static final String[] str19 = {"###(으)로 인해 @@@일 동안 이용이 제한되었습니다.",
            "Your account is restricted for @@@ days because of ###.",
            "由于###，您的账号被限制使用@@@天。"};
    public static final String[] str20 = {"문의 메일 :", "Contact :", "咨询邮箱 :"};
    public static final String[] str21 = {" 연결 오류", " Connection error", " 连接错误"};
    /**
     * ### names the account that the Facebook ID would be connected to.
     */
    public static final String[] str22 = {"다른 계정에 연결된 페이스북 ID입니다 기존 계정과의 연결을 해제하고 ### 계정으로 연결시키겠습니까?",
            "This Facebook ID is connected to another account. Disconnect it and connect it to the ### account?",
            "该Facebook账号已连接其他账号。是否解除原连接并连接到###账号？"};
    public static final String[] str24 = {"다른 계정에 연결 된 페이스북 ID입니다. 기존 계정과의 연결을 해제하고 신규 회원으로  가입하시겠습니까?",
            "This Facebook ID is connected to another account. Disconnect it and sign up as a new member?",
            "该Facebook账号已连接其他账号。是否解除原连接并注册为新会员？"};
    public static final String[] str26 = {"기존 연결한 계정과 다른 페이스북 계정입니다. 해당 계정으로 연결하시겠습니까?",
            "This Facebook account differs from the one connected before. Connect this account?",
            "该Facebook账号与之前连接的账号不同。是否连接该账号？"};
    public static final String[] str27 = {" 회원가입 불가", " Sign-up unavailable", " 无法注册"};
    public static final String[] str28 = {"이 기기에서 더 이상 계정을 만들 수 없습니다.", "No more accounts can be created on this device.", "此设备无法再创建账号。"};
    public static final String[] str33 = {" 알림", " Notice", " 提示"};
    public static final String[] str34 = {"일시적인 오류가 발생했습니다. 잠시 후 다시 시도해 주세요.",
            "A temporary error occurred. Please try again later.",
            "发生临时错误，请稍后再试。"};
    public static final String[] str37 = {"로그아웃 되었습니다.", "You have logged out.", "您已退出登录。"};
    public static final String[] str38 = {" Guest 로그인", " Guest login", " 游客登录"};
    public static final String[] str39 = {" 가입 완료", " Sign-up complete", " 注册完成"};
    public static final String[] str40 = {"회원가입이 완료되었습니다. 게임을 다시 시작합니다.",
            "Your sign-up is complete. The game will restart.",
            "注册已完成，游戏将重新启动。"};
    public static final String[] str41 = {"페이스북 계정의 이메일 인증이 필요합니다. 확인 후 다시 시도해 주세요.",
            "Your Facebook account needs email verification. Please check and try again.",
            "您的Facebook账号需要邮箱验证，请确认后重试。"};
    public static final String[] str42 = {"기존에 연결한 계정과 다른 페이스북 계정입니다. 확인 후 다시 시도해 주세요.",
            "This Facebook account differs from the one connected before. Please check and try again.",
            "该Facebook账号与之前连接的账号不同，请确认后重试。"};
    public static final String[] str43 = {" 정회원 전환", " Become a member", " 转为正式会员"};
    public static final String[] str44 = {"Guest 회원은 이용할 수 없습니다. 정회원으로 전환하시겠습니까?",
            "Guests cannot use this. Become a full member?",
            "游客无法使用此功能。是否转为正式会员？"};
    public static final String[] str45 = {" 페이스북 연결", " Facebook connection", " Facebook连接"};
    public static final String[] str46 = {"페이스북 계정 연결이 필요합니다. 내 정보에서 연결해 주세요.",
            "A Facebook connection is needed. Please connect it in My Info.",
            "需要连接Facebook账号，请在我的信息中连接。"};
    public static final String[] str47 = {" 구글+ 연결 실패", " Failed to connect google+", " 连接Google+失败"};
    public static final String[] str48 = {"구글 인증에 실패했습니다.", "Google authentication failed.", "Google验证失败。"};
    public static final String[] str49 = {"구글 계정의 이메일 인증이 필요합니다. 확인 후 다시 시도해 주세요.",
            "Your Google account needs email verification. Please check and try again.",
            "您的Google账号需要邮箱验证，请确认后重试。"};
    public static final String[] str50 = {"이미 가입된 구글 계정입니다.", "Your Google account is already registered.", "该Google账号已注册。"};
    public static final String[] str51 = {"기존에 사용한 계정과 다른 구글 계정입니다. 확인 후 다시 시도해 주세요.",
            "This Google account is a different account with the previous account you have used. Please check and try again.",
            "该Google账号与之前使用的账号不同，请确认后重试。"};
    public static final String[] str52 = {"다른 계정에 연결된 구글 계정입니다.", "This Google account is connected to another account.", "该Google账号已连接其他账号。"};
    /**
     * Like str19, but with no @@@, because this restriction has no end.
     */
    public static final String[] str53 = {"###(으)로 인해 이용이 영구 제한되었습니다.",
            "Your account is permanently restricted because of ###.",
            "由于###，您的账号被永久限制使用。"};
    public static final String[] str54 = {"이 페이스북 계정은 사용할 수 없습니다. 계정 상태를 확인해 주세요.",
            "This facebook account can not be use. Check your account status.",
            "该Facebook账号无法使用，请检查账号状态。"};
}
