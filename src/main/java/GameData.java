/**
 * Holds parallel item tables for a farm game's shop, indexed by item: names, descriptions, price
 * strings, amounts, categories and subtypes each have eight entries, while coinPrices and
 * unlockLevels have nine. priceLabels and priceTexts differ only at index 0, and itemCategories
 * equals itemSubtypes.
 */
public final class GameData
{
  public static final String[] priceLabels = { " 免费领取", "250", "5元", "2元", "1元", "2元", "2元", "" };
  
  public static final int[] coinPrices = { 0, 0, 0, 0, 5500, 8800, 11000, 14000, 17000 };
  public static final byte[] unlockLevels = { 0, 0, 0, 0, 35, 40, 43, 46, 50 };
  public static final byte[] amounts = { 1, 1, 1, 1, 1, 1, 1, 0 };
  
  public static final byte[] itemCategories = { 5, 2, 1, 2, 2, 2, 2, 0 };
  public static final byte[] itemSubtypes = { 5, 2, 1, 2, 2, 2, 2, 0 };
  public static final String[] priceTexts = { " ", "250", "5元", "2元", "1元", "2元", "2元", "" };
  
  public static final String[] itemNames = { "狗粮", "化肥", "超级大礼包", "万能加工器", "兑换金币", "升级金土地", "年兽", "拓展耕地" };
  
  public static final String[] itemDescriptions = { "发送短信邀请您的好友一起来玩明星农场，即可获得2包（2天）狗粮。邀请短信为普通信息，无需支付额外费用。狗粮是狗工作的动力源泉。", "对作物使用一包化肥，可以使作物提前一个小时成熟", "超级大礼包内含：万能加工器，年兽，农场侵略模式，升级金土地，10000元金币。超值哦！", "万能加工器：经过加工的果实价值将提高50%，特定果实需要加工才能成为武器，加工后的玫瑰和可可豆还能送给你的朋友哦。赶快买一个万能加工器试试吧！", "兑换金币，竞争消耗资源，金币不够可以兑换，1元 = 20000金币", "升级金土地：金土地可以使作物增产50% ，而且部分名贵品种作物只能在金土地上种植。", "没有足够强大的武器？狗狗偷懒？养一只年兽吧，它不吃狗粮。却能像狗狗一样驱赶偷菜的盗贼，配合火龙果，年兽还能与你并肩作战。", "耕地数量代表你的等级，等级越高，能种植的作物种类、数量也就越多！" };
}
