/*
 * Holds app-wide values in static nested classes: string keys for stored login and profile data,
 * default screen metrics, shared mutable state passed between screens, storage paths, handler
 * message codes and server endpoint URLs. Paths and endpoint strings are computed once, when their
 * class is first loaded. Most other fields are public and non-final, so any code can change them
 * and every reader sees the change.
 */
package com.misavo.beans;

import android.os.Environment;

import com.misavo.adapter.TimeLineGridAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
	/**
	 * Each key's value equals its field name, except TeamAdminId_key, whose value starts in lower
	 * case. The keys are non-final, so reassigning one changes where every reader stores and looks
	 * up that item.
	 */
	public static class Info {
		// 注册登录所有数据的key
		public static String LoginName_key="LoginName_key";
		public static String Password_key = "Password_key";
		public static String Id_key = "Id_key";
		public static String Name_key = "Name_key";
		public static String Signature_key = "Signature_key";
		public static String Age_key = "Age_key";
		public static String Sex_key = "Sex_key";
		public static String Height_key = "Height_key";
		public static String Weight_key = "Weight_key";
		public static String BlackgroundImage_key = "BlackgroundImage_key";
		public static String icon_key = "icon_key";
		public static String Position_key = "Position_key";
		public static String TeamId_key = "TeamId_key";
		public static String MyTeamId_key = "MyTeamId_key";
		public static String Win_key = "Win_key";
		public static String Lose_key = "Lose_key";
		public static String Number_key = "Number_key";
		public static String lat_key = "lat_key";
		public static String lon_key = "lon_key";
		public static String AreaId_key = "AreaId_key";
		public static String Token_key = "Token_key";
		public static String SpaceId_key = "SpaceId_key";
		public static String TeamAdminId_key = "teamAdminId_key";
		public static String IsTeamCaptainKey = "IsTeamCaptainKey";
		public static String TeamNameKey = "TeamNameKey";
		
		public static String IsOtherTeamsKey = "IsOtherTeamsKey";
		public static String TeamCaptainKey = "TeamCaptainKey";
		public static String AutoLoginKey = "AutoLoginKey";
		
	}

	/**
	 * Start-up values of 480 by 800 at density 1.5; they are non-final, so they hold these numbers
	 * only until some code assigns others.
	 */
	public static class Screen{
		public static int width=480;
		public static int height=800;
		public static float density=1.5f;
	}
	/**
	 * Shared selection state: a count, a large-view flag and a single list of image paths. All are
	 * static, so every screen sees and mutates the same list.
	 */
	public static class ScanSelectImg{
		public static int SCAN_SELECT_COUNT=0;
		public static boolean viewLargeImg=false;
		public static List<String> imgPath=new ArrayList<String>();
	}
	public static class Path{
		/**
		 * Evaluated once at class load; ImageDir builds on it and ends with a slash, so file names
		 * can be appended directly.
		 */
		public static final String SD_PATH=Environment.getExternalStorageDirectory().getAbsolutePath();
		public static final String ImageDir=SD_PATH+"/BaskeBall/Images/upfield/";
	}
	/**
	 * Handler what codes 911, 912 and 913 are distinct from each other and from the 999 used in
	 * locationService, so none of them collides with it.
	 */
	public static final class HandleWhat{
		public static final int SUCCESS = 911;
		public static final int FAIL = 912;
		public static final int UPDATE = 913;
	}
	/**
	 * Mutable static fields used to pass values between components; joinTeamId and replayPosition
	 * start at 0, the flags start false, and the adapter map is keyed by Integer and starts empty.
	 */
	public static class DataParamsContainer {
		public static int joinTeamId = 0;
		public static Map<Integer, TimeLineGridAdapter>  timeLiAdapterMap = new HashMap<Integer, TimeLineGridAdapter>();
		public static boolean frendsCircleResume = false;
		public static boolean frendsDetail = false;
		public static  int replayPosition = 0;
	}

	public static final class Urls{
		/**
		 * Read from the misavo.server system property, with a built-in default when the property
		 * is unset. It is read once at class load, so setting the property later does not change
		 * any endpoint below.
		 */
		public static final String BASE_URL = System.getProperty("misavo.server", "https://203.0.113.1:8012/");
		/**
		 * Each endpoint is BASE_URL plus a handler name, so BASE_URL must end with a slash, as the
		 * default does.
		 */
		public static final String REGISTER = BASE_URL+"Register.ashx"; 			//注册
		public static final String LOGIN = BASE_URL+"Login.ashx"; 					//登录
		public static final String GET_USER_INFO = BASE_URL+"UserInfo.ashx";				//获取用户信息
		public static final String ALTER_USER_INFO = BASE_URL+"EditInfo.ashx";				//更改编辑用户信息
		public static final String UPDATE_SPACE = BASE_URL+"SpaceError.ashx";				//上传更新场地地图位置
		public static final String GET_SPACE = BASE_URL+"getSpace.ashx";				//获取场地地图位置
		public static final String PLAYER_AREA = BASE_URL+"FreePlayers.ashx";				//请求附近的球员
		public static final String REMOVE_MY_TEAM = BASE_URL+"PlayerNum.ashx";				//删除我的队伍
		public static final String CREATE_TEAM = BASE_URL+"CreateTeam.ashx";				//创建队伍
		public static final String PLAYER_SEARCH = BASE_URL+"UserSearch.ashx";				//执行搜索球员
		/**
		 * Differs from REMOVE_MY_TEAM only in letter case, so whether the two reach the same
		 * handler depends on the server.
		 */
		public static final String PLAYER_NUMS = BASE_URL+"Playernum.ashx";				//查询球员总人数
		public static final String MY_TEAM = BASE_URL+"MyTeam.ashx";				//我的队伍
		public static final String DELETE_TEAM = BASE_URL+"TeamDelete.ashx";				//解散我的队伍
		public static final String DUIWU = BASE_URL+"Team.ashx";				//看对手获取所有队伍
		public static final String REPLAY = BASE_URL+"ReplyAdd.ashx";				//评论
		public static final String ZAN = BASE_URL+"zan.ashx";				//赞
		public static final String UP_DYNAMIC = BASE_URL+"speakadd.ashx";				//发表动态
		public static final String UP_PIC = BASE_URL+"picadd.ashx";				//图片上传
		public static final String CREATE_MATCHES = BASE_URL+"CreateMatch.ashx";				//创建比赛
		public static final String MY_MATCHES = BASE_URL+"MyMatch.ashx";				//我的比赛
		public static final String MATCH = BASE_URL+"Match.ashx";				//首页比赛
		public static final String CHALLENGE_STATUES = BASE_URL+"ConfirmMatch.ashx";				//修改挑战状态
		public static final String QIUYOU = BASE_URL+"Speaks.ashx";				//球友圈
		public static final String SHANGCHENG = BASE_URL+"goods.ashx";				//球衣商城
		public static final String CHANGDI = BASE_URL+"Space.ashx";				//场地
		public static final String SAISHI = BASE_URL+"cup.ashx";				//赛事
		public static final String PEISAI = BASE_URL+"CupList.ashx";				//配赛事
		public static final String PEISAI_DETAIL = BASE_URL+"CupInfo.ashx";				//配赛事详情
		public static final String LIVE = BASE_URL+"Live.ashx";				//直播
		public static final String CONFIRM_SCORE = BASE_URL+"ConfirmScore.ashx";				//确认比分
		public static final String ADD_MATCHE_SCORE = BASE_URL+"SaveScore.ashx";		//保存比赛比分
		public static final String CITY = BASE_URL+"city.ashx";				//城市
		public static final String ADD_FRENDS = BASE_URL+"FriendsAdd.ashx";				//添加好友
		public static final String MY_FRENDS = BASE_URL+"FriendsList.ashx";				//好友列表
		public static final String ADD_MY_TEAM = BASE_URL+"TeamPlayerAdd.ashx";				//加入队伍
		public static final String FARGET_PWD = BASE_URL+"FargetPwd.ashx";				//忘记密码
		public static final String CONFIRM_FRENDS = BASE_URL+"FriendsConfirm.ashx";				//确认好友
		public static final String COMMENT_SPACE = BASE_URL+"commonAdd.ashx";				//评论场地
		public static final String COMMENT_SPACE_LIST = BASE_URL+"commoninfo.ashx";				//场地评论列表
		public static final String UP_FIELD = BASE_URL+"CreateField.ashx";			//  上传场地图片
		public static final String MATCH_HISTORY = BASE_URL+"MatchHistory.ashx";			//比赛记录
		public static final String CHANGE_PWD = BASE_URL+"ChangePassword.ashx";				//修改密码
		public static final String ALERT_TEAM_LOGO = BASE_URL+"TeaminfoEdit.ashx";				//修改队伍头像
		public static final String DELETE_MACHES_MSG = BASE_URL+"DelMatch.ashx";				//删除比赛信息
		public static final String MSG_DEL = BASE_URL+"msgDelete.ashx";				//删除比赛相关信息
		public static final String UP_JOIN_MATCHES = BASE_URL+"message.ashx";				//报名参加比赛
		public static final String MY_FRENDS_MESSAGE = BASE_URL+"FrinedsMessage.ashx";				//好友消息
		public static final String TEAM_MESSAGE = BASE_URL+"TeamMessage.ashx";			//队伍消息
		public static final String FIRST_AD = BASE_URL+"index.ashx";			//首页广告
		public static final String REGISTER_CUP = BASE_URL+"RegistrationCup.ashx";			//全国赛事的报名
			
		public static final String FIND_NEW_VERSION = BASE_URL+"CheckVersion.ashx";			//检查新版本

	}
	/**
	 * Computed once at class load from external storage, independently of Path.SD_PATH, and ends
	 * with a slash so file names can be appended.
	 */
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/basketball/";
	
}
