/*
 * Holds the game's user-facing texts as parallel string tables, one per language, with integer
 * constants naming positions in them. A caller picks the table for the current language and
 * indexes it with a constant, so resEN[QUIT] gives "QUIT" and resKO[QUIT] gives its Korean text.
 * Every table has 25 entries in the same order, so each constant from 0 to 24 is a valid index
 * into every table.
 */
package velnerel.game.td_r_google;

public class defText
{
	/**
	 * The constants run without gaps from 0 to 24, and each equals the position of its text in
	 * every table below, so renumbering one would make every table return a different text for it.
	 */
	public static final int ACHIEVE = 0;
	public static final int QUIT = 1;
	public static final int YES = 2;
	public static final int NO = 3;
	public static final int OK = 4;
	public static final int INFORMATION = 5;
	public static final int CONFIRM_QUIT = 6;
	public static final int GP_REINSTALL = 7;
	public static final int UPDATING = 8;
	public static final int CHECK_GIFTCODE = 9;
	public static final int NEEDBLOCK = 10;
	public static final int EA = 11;
	public static final int SEC = 12;
	public static final int INC = 13;
	public static final int DEC = 14;
	public static final int EXIST = 15;
	public static final int MOREGAME = 16;
	public static final int MOREGAME_URL = 17;
	public static final int OPT_BLOCK_ADS = 18;
	public static final int ALERT_RELEASE_ADS = 19;
	public static final int APP_NAME = 20;
	public static final int APP_NAME2 = 21;
	public static final int INPUT_GIFTCODE = 22;
	public static final int CURRENT = 23;
	/**
	 * NEXT is the last index. A new text needs constant 25 and a matching entry appended to every
	 * table at that position, since indexing a table that lacks it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int NEXT = 24;

	/**
	 * Korean texts, in constant order. Entry 17 (MOREGAME_URL) is a link rather than display text
	 * and is identical in every table.
	 */
	public static String[] resKO = {
		"업적달성!!",
		"게임종료",
		"예",
		"아니오",
		"확인",
		"알림",
		"게임을 종료하시겠습니까?",
		"구글마켓용 어플이 아닙니다.",
		"업데이트 중",
		"선물코드 확인 중...",
		"필요블록",
		"개",
		"초",
		"증가",
		"감소",
		"등록된 랭킹이 존재하지 않습니다.",
		"More Games",
		"http://play.google.com/store/apps/dev?id=DEVELOPER_ID",
		"동영상 광고 수신 차단",
		"현재 동영상 광고 수신을 차단 중입니다.\n차단 옵션을 해제하고 바로 광고를 시청하시겠습니까?",
		"토이디펜더",
		"토이디펜더 R",
		"선물코드를 입력하세요",
		"현재:",
		"다음:",
	};

	/**
	 * English texts in the same order; entries 11 and 12 are the unit words for counts (EA) and
	 * seconds (SEC).
	 */
	public static String[] resEN = {
		"Achieve!!",
		"QUIT",
		"Yes",
		"No",
		"OK",
		"Information",
		"Would you end this game?",
		"Reinstall Google market,please.",
		"Updating",
		"Gift code, checking...",
		"Need Block",
		"ea",
		"sec.",
		"Increase",
		"Decrease",
		"Rank does not exist.",
		"More Games",
		"http://play.google.com/store/apps/dev?id=DEVELOPER_ID",
		"Block to receive the video ads",
		"The reception of the video ads option is blocked.\nDo you want to disable the blocking option, and view the ads now?",
		"Toy Defender",
		"Toy Defender R",
		"Insert gift code",
		"Current:",
		"Next:",
	};

	/**
	 * Japanese texts. Entries 8 and 16 are kept in English here, the same as in the English table.
	 */
	public static String[] resJA = {
		"達成する!!",
		"出る",
		"はい",
		"いいえ",
		"OK",
		"情報",
		"ゲ\u4e00ムを終わらせるでしょうか？",
		"Google playを再インスト\u4e00ルしてください。",
		"Updating",
		"ギフトコ\u4e00ドチェック中",
		"必要なブロック",
		"個",
		"秒",
		"増加",
		"減少",
		"登録されたランキングはありません",
		"More Games",
		"http://play.google.com/store/apps/dev?id=DEVELOPER_ID",
		"動画広告の受信をブロック",
		"現在、動画広告の受信をブロックしています。\nブロックオプションを無効にして、すぐに広告を見ますか？",
		"Toy Defender",
		"Toy Defender R",
		"ギフトコードを入力してください。",
		"現在:",
		"次:",
	};

	/**
	 * Russian texts, laid out in the same order as the constants.
	 */
	public static String[] resRU = {
		"Добиться!!",
		"УВОЛИТЬСЯ",
		"Да",
		"Нет",
		"OK",
		"Информация",
		"Вы хотели бы, чтобы закончить эту игру?",
		"Переустановка Google Play магазин, пожалуйста.",
		"Обновление",
		"Подарок код, проверяя...",
		"Нужные блоки ",
		"",
		"сек\t.",
		"Увеличение",
		"Снижение",
		"Рейтинг не существует.",
		"More Games",
		"http://play.google.com/store/apps/dev?id=DEVELOPER_ID",
		"Блок приема видео объявления",
		"Прием опции видео объявления блокируется. Вы хотите, чтобы отключить опцию блокировки, а также просматривать объявления сейчас?",
		"Toy Defender",
		"Toy Defender R",
		"Введите код подарок.",
		"Теперь:",
		"После:",
	};

	/**
	 * Simplified Chinese texts, in constant order.
	 */
	public static String[] resCN = {
		"实现！",
		"退出",
		"是的",
		"没有",
		"好",
		"信息",
		"你想结束这个游戏？",
		"请重新安装谷歌Play商店。",
		"更新",
		"正在检查礼物代码...",
		"需要更多块",
		"个",
		"秒",
		"增加",
		"减少",
		"排名不存在。",
		"更多游戏",
		"http://play.google.com/store/apps/dev?id=DEVELOPER_ID",
		"阻止接收视频广告",
		"视频广告选择被前台阻止。是否要停止阻止选项，并查看广告？",
		"Toy Defender",
		"Toy Defender R",
		"输入礼品码。",
		"当前:",
		"下面:",
	};

	/**
	 * Traditional Chinese texts, matching the Simplified Chinese table entry for entry.
	 */
	public static String[] resTW = {
		"實現！",
		"退出",
		"是的",
		"沒有",
		"好",
		"信息",
		"你想結束這個遊戲？",
		"請重新安裝谷歌Play商店。",
		"更新",
		"正在檢查禮物代碼...",
		"需要更多塊",
		"個",
		"秒",
		"增加",
		"減少",
		"排名不存在。",
		"更多遊戲",
		"http://play.google.com/store/apps/dev?id=DEVELOPER_ID",
		"阻止接收視頻廣告",
		"視頻廣告選擇被前台阻止。是否要停止阻止選項，並查看廣告？",
		"Toy Defender",
		"Toy Defender R",
		"輸入禮品碼。",
		"當前:",
		"下面:",
	};
}
