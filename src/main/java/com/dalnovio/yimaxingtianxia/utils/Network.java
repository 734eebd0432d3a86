package com.dalnovio.yimaxingtianxia.utils;

/**
 * 接口路径
 */
public class Network {

    // 主url
    public static String ZONGNET = "http://www.server.example/index.php/move/";
    // 首页接口
    public static String SHOUYE_IP = ZONGNET + "Index/index";
    //登录
    public static String DENGLU_IP = ZONGNET + "Login/zhuce";
    //我的
    public static String My_IP = ZONGNET + "My/my";

    //我的会员
    public static String HUIYUAN_IP= ZONGNET + "My/member";

    //第三方登陆页面

    public static String DISANFANG_IP = ZONGNET + "Login/Tlogin";

    // 首页订单接口（待接收也可以用这个链接）
    public static String DINGDAN_IP = ZONGNET + "Index/shoupai";

    // 我的----》收藏列表接口
    public static String SHOUCANGLIEBIAO_IP = ZONGNET + "My/mycollect";
    //优惠卷列表接口
    public static String YOUHUIJUAN_IP=ZONGNET + "My/coupon";
    // 趣预定接口
    public static String QUYUDING_IP = ZONGNET + "Commer/shouliyu";
    // 首页选择列表点某一个接口
    public static String XIANGQING_IP=ZONGNET + "Selcommer/cinfo";
    // 首页item收藏接口
    public static String SHOUCANG_IP=ZONGNET + "Selcommer/collect";
    // 首页item取消收藏接口
    public static String QUXIAOSHOUCANG_IP=ZONGNET + "Selcommer/nocollect";
    // 趣预定意见和建议接口
    public static String TIJIANYI_IP=ZONGNET + "Comment/advice";
    // 趣预定我要吐槽接口
    public static String TUCAO_IP=ZONGNET + "Newtest/comment";
    // 附近搜索接口(POI)
    public static String FUJIN_IP=ZONGNET + "Commer/nearby";
    //点击连锁店接口
    public static String LIANSHUODIAN_IP=ZONGNET + "Commer/union";
    // 附近列表接口
    public static String FUJINGLIEBIAO_IP=ZONGNET + "Commer/nearbytype";
    // 附近商圈接口
    public static String FUJINGLISHANGQUAN_IP=ZONGNET + "Commer/nearbydistrict";
    //点餐和寄存页面(可使用的订单)
    public static String DINGDAN_KESHIYONG=ZONGNET + "Order/myorder";
    //点餐和寄存页面(已完成的订单)
    public static String DINGDAN_YIWANCHENG=ZONGNET + "Order/myorderf";
    // 找车接口
    public static String LOOKCAR_IP=ZONGNET + "Commer/seekcar";
    //点击自助预定接口
    public static String ZANZUOYUDING_IP=ZONGNET + "Commer/seekcar";
    // 区域数据接口
    public static String QUYUSHUJU_IP=ZONGNET + "Commer/area1";
    // 区域数据子接口
    public static String QUYUSHUJUZI_IP=ZONGNET + "Commer/shoparea";
    //菜系接口
    public static String CAIXI_IP=ZONGNET + "Commer/style";
    // 订单转让接口
    public static String DINGDANZHUANRANG_IP=ZONGNET + "Commer/orderattorn";
    //排队取号
    public static String PAIDUIQUHAO_IP=ZONGNET + "Commer/phonegetnum";
    //第一次签到赠送积分接口
    public static String QIANDAO_IP=ZONGNET + "My/sign";
    // 第二个搜索接口
    public static String SOUSUO_IP=ZONGNET + "Commer/search";
    // 搜索完成之后跳转到的列表接口
    public static String SHOUSUOJIEGUO_IP=ZONGNET + "Commer/nearbysearch";


    // 评论列表
    public static String PINGLUN_IP=ZONGNET + "Comment/commentlist" ;

    //用户帮助页面
    public static String USERHELP_IP=ZONGNET + "Index/help" ;

    // 跳转到详情界面下面的预订接口
    public static String XIANGQINGYUDING_IP=ZONGNET + "Book/book" ;

    //跳转到详情界面下面的预订界面(加加看)
    public static String XIANGQINGYUDINGJIAJIAN_IP=ZONGNET + "Book/book_plus" ;

    //跳转到详情界面下面的预订界面(立即)
    public static String XIANGQINGYUDINGLIJI_IP=ZONGNET + "Book/lbook" ;

    //跳转到详情界面下面的预订界面(取号)
    public static String XIANGQINGQUHAO_IP=ZONGNET + "Order/getnum" ;

    //跳转到详情界面下面的预订界面(取号之后的好单详情)
    public static String HAODANXIANGQING_IP=ZONGNET + "Order/getd" ;

    //跳转到详情界面下面的预订界面(排队左上角返回箭头)
    public static String QUXIAOPAIDUI_IP=ZONGNET + "Order/qxnum" ;


   //订单列表中转让界面去发布的接口
    public static String DINGDANZHUANRANGFABU_IP=ZONGNET + "Order/order_trs" ;

    //订单列表中点击未转让的去跳转接口
    public static String DINGDANXIANGQING_IP=ZONGNET + "Order/order_in" ;


    //转让界面中点击取消跳出剩余的时间和转让的费用接口
    public static String ZHUANRNAGSHENGYUTIME_IP=ZONGNET + "Order/order_zinfo" ;

    //接受订单详情接口
    public static String JIESHOUDINGDANXINAGQING_IP=ZONGNET + "Order/order_getinfo" ;

    //接受界面完成接口
    public static String JIESHOUDINGDANWANCHENG_IP=ZONGNET + "Order/order_zr" ;

    //预约订单接口
    public static String YUYUEDINGDAN_IP=ZONGNET + "Order/myorderyz" ;

    //点击某一个预约列表的界面二维码出发的接口
    public static String YUDIANCAIDAN_IP=ZONGNET + "Order/myordera" ;

    //我的---》转让接口
    public static String ZHUANRANG_IP=ZONGNET + "Order/myorderzr" ;

    //热搜接口
    public static String RESOU_IP=ZONGNET + "Commer/searchRe" ;

    //到店点餐接口
    public static String DAODIANDIANCAN_IP=ZONGNET + "Selcommer/choosean" ;

    //购物车数据
    public static String GOUWUCHE_IP=ZONGNET + "Newtest/cartNew" ;

    //购物车下单接口
        public static String XIADAN_IP=ZONGNET + "My/placepay" ;

    //购物车下单展示的信息
    public static String XIADANXIN_IP=ZONGNET + "My/placepayNew" ;


    //购物车加入下单的信息
    public static String XIADANXINXIN_IP=ZONGNET + "Newtest/placepay" ;

    //加加看加菜接口
    public static String JIA_IP=ZONGNET + "Newtest/plus" ;

    //点完菜进入已点的菜列表后的菜品搜索
    public static String CAIDANSHOUSUO_IP=ZONGNET + "My/foodsearch" ;
    //编辑资料
    public static String BIANJIZILIAO_IP=ZONGNET + "My/MyInfoEdit" ;

    //绑定电话
    public static String BANGDING_IP=ZONGNET + "Login/bindtel" ;

    //停车位情景动画返回界面
    public static String TINGCHEWEIQIJIANG_IP=ZONGNET + "My/caryu" ;

    //停车位停车界面
    public static String TINGCHEWEIJIESUAN_IP=ZONGNET + "My/jesuan" ;

    //预约点菜详情接口
    public static String YUDINGCAIDAN_XIANGQING_IP=ZONGNET + "book/lbInfo" ;

    //上传头像接口
    public static String SHANGCHUANTOUXIANG_IP=ZONGNET + "Login/upicon" ;

    //到这儿左上角取号完成后获取的数据
    public static String DAOHANG_IP=ZONGNET + "Index/carNavigation" ;

    //去结算接口
    public static String QUJIESUAN_IP=ZONGNET + "My/goPay" ;
    //申请退款接口
    public static String SHENGQINGTUIKUAN_IP=ZONGNET + "My/refunding" ;
    //退款接口
    public static String TUIKUANJIEKOU_IP=ZONGNET + "My/refund" ;
    //取消预约接口
    public static String QUXIAOYUYUE_IP=ZONGNET + "Book/qxbook" ;
    //手机验证码接口
    public static String SHOUJIYANZHENG_IP=ZONGNET + "Login/getcode" ;
    //充值和消费接口
    public static String CHONGZHI_IP=ZONGNET + "My/rechargelist" ;
    //停车位预定接口
    public static String CHEWEIYUDING_IP=ZONGNET + "My/carreserve" ;
    //退款单接口
    public static String TUIKUANDAN_IP=ZONGNET + "Order/myordertui" ;
    //支付接口
    public static String ZHIFU_IP=ZONGNET + "My/confirmpay" ;
    //取消接口
    public static String QUXIAO_IP=ZONGNET + "order/qxzr" ;


    //停车位支付接口
    public static String TINGCHEWEIZHIFU_IP=ZONGNET + "My/carpay" ;
    //充值支付接口
    public static String CHONGZHIZHIFU=ZONGNET + "My/recharge" ;
    //支付成功接口
    public static String ZHIFUCHENGGONG_IP=ZONGNET + "My/payend" ;
    //转让支付二维码接口

    public static String ZHUANGRANGZHIFU_IP=ZONGNET + "Order/getPay" ;
    //找车位接口
    public static String ZHAOCHEWEI_IP=ZONGNET + "Commer/seekcars" ;
    //删除已选菜谱接口
    public static String SHANCHUCAIPING_IP=ZONGNET + "My/deleteOneFood" ;
    //车位订单接口
    public static String CHEWEIDINGDAN_IP=ZONGNET + "My/myCarOrder" ;
    //线下订单
    public static String XIANXIADINGDAN_IP=ZONGNET + "Order/lineOrder" ;
    //停车位预定返回数据
    public static String CHEWEIYUDINGFANHUI_IP=ZONGNET + "My/carRule" ;
    //设置密码接口
    public static String SHEZHIMIMA_IP=ZONGNET + "My/setPass" ;
    //修改密码接口
    public static String XIUGAIMIMA_IP=ZONGNET + "My/updatePass" ;
    //忘记手机号验证
    public static String WANGJISHOUJIHAOYANZHENG_IP=ZONGNET + "My/telVerify" ;
    //菜品订单二维码查询
    public static String CAIPINGSOUSUO_IP=ZONGNET + "My/foodsearchinfo" ;
    //消息列表接口
    public static String XIAOXILIEBIAO_IP=ZONGNET + "JpushMessage/MessageList" ;
    //标记消息接口
    public static String BIAOJIXIAOXI_IP=ZONGNET + "Jpushmessage/readafter" ;
    //查看未读消息接口
    public static String XIOAXIIS_IP=ZONGNET + "Jpushmessage/noread" ;
    //消息删除接口
    public static String XIAOXISHANCHU_IP=ZONGNET + "Jpushmessage/jupushdel" ;
    //更新接口
    public static String GENXGXIN_IP=ZONGNET + "Version/updateVersion" ;
    //修改性别上传头像接口
    public static String BIANJITOUXIANG_IP=ZONGNET + "My/MyInfoSave" ;
    //菜单订单查询接口
    public static String CHAXUNDINGDAN_IP=ZONGNET + "My/fooddoorder" ;
    //消息列表中活动消息列表
    public static String HUODONG_IP=ZONGNET + "Jpushmessage/activityList" ;
    //停车位取消接口
    public static String CAR_QUXIAO_IP=ZONGNET + "Order/cancelCar" ;
    //充值记录
    public static String CHONGZHIJILU_IP=ZONGNET + "Details/detailsList" ;
    //停车位信息接口
    public static String CHEWEIXINAGQING_IP=ZONGNET + "Upcar/carOrdeinifo" ;
    //套餐中 不同规格tab页接口
    public static String TABCHUGUIGE_IP=ZONGNET + "Selcommer/isattr" ;
    //全部订单接口
    public static String QUANBUDINGDAN_IP=ZONGNET + "Order/allOrder" ;
    //待评价订单接口
    public static String DAIPINGJIA_IP=ZONGNET + "Newtest/commentOrder" ;
    //多人点菜手机验证接口
    public static String DUOREN_SHOUJIYANZHENG_IP=ZONGNET + "Newtest/checktel" ;
    //确认离店接口
    public static String QUERENLIDIAN_IP=ZONGNET + "Newtest/confirmout" ;
    // 邀请好友
    public static String YAOQING_IP=ZONGNET + "My/invitation" ;
    // 积分
    public static String REQUEST_JIFNEG=ZONGNET + "My/product" ;
    //兑换记录
    public static String DUIHANJILU_IP=ZONGNET + "Orange/convert" ;
    //积分商城
    public static String JIFENSHANGCHNEG_IP=ZONGNET + "Orange/mall" ;
    //兑换详情
    public static String DUIHUANXINAGQING_IP=ZONGNET +"Orange/gooddetail" ;
    //确认订单保存
    public static String BAODUN_IP=ZONGNET + "Orange/saveaddr" ;
    //收货人
    public static String SHOUHUOREN_IP=ZONGNET + "Orange/receiver" ;
    //兑换对话框里的立即兑换
    public static String LIJIDUIHUAN_IP=ZONGNET + "Orange/conversion" ;

}
