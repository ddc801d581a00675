/*
 * Shows a dialog that asks the user to rate the newest installed version with a flower (good) or
 * an egg (bad), then uploads the vote. On creation it takes the version name with the highest
 * version code among a short package list and trims the last dot segment. It then uses the network
 * state and a small preferences file to choose what to show: an error, an already-rated note, or
 * the two vote buttons. A vote marks the version as rated locally and posts it from a worker
 * thread. The reply returns as a Handler message that either clears the mark and shows an error,
 * or draws flower and egg counts with inline icons.
 */
package tv.galnotec.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import tv.galnotec.DeviceUtils;
import tv.galnotec.R;
import tv.galnotec.Utils;

/**
 * Buttons carry integer tags 1, 2 and 3, which onClick maps to the flower vote, the egg vote and
 * close.
 */
public class AppraiseDialog extends WoboDialog implements View.OnClickListener
{

	/**
	 * These pixel defaults size the main layout unless the constructor receives a positive width
	 * and height.
	 */
	private int mWidth = 600;// 窗口宽度
	private int mHeight = 456;// 窗口高度

	public static String mTitleText = "升级反馈";
	/**
	 * The coloured spans in initData use fixed character indexes into this text, so editing it
	 * changes which characters get coloured.
	 */
	private String mInfoText = "         亲爱的菠菜，感谢你升级了我们的最新版本！为了我们后续能够做出更好的产品，希望你能对我们的劳动成果进行真实的评价，如果觉得满意就给我们送鲜花，不满意就砸鸡蛋吧！千万不要吝啬哟......";
	private String mBadText = "        呜呜，看来这次升级让菠菜你失望了，是我们的工作做得不好，我们会更加努力的......\n";
	private String mGoodText = "        哇喔，给我们送的是鲜花吖！菠菜你这是对我们工作的最大肯定，我们会再接再厉的......\n";
	private String mRepeatText = "已经评价过了，谢谢支持";
	private String mDisconnectText = "网络不可用,检查网络后再来评价吧！ ";
	private String mVersionErrorText = "获取版本号失败";

	/**
	 * Holds label-to-listener pairs that the no-argument addButton turns into buttons;
	 * LinkedHashMap keeps them in insertion order.
	 */
	private Map<String, DialogInterface.OnClickListener> mButtons;

	private RelativeLayout mMainLayout;// 主界面布局
	private RelativeLayout mLinebar;// 主体内容和标题相隔的线
	private RelativeLayout mBody; // 主体内容
	private TextView mTitle;// 标题
	private TextView mInfo;// 提示文字
	private LinearLayout mButtonBar;// 按钮容器

	private Context mContext;

	private ProgressBar mProgressBar;

	/**
	 * Holds the last text passed to setMsg(SpannableString); it is replaced each time the info
	 * area is redrawn.
	 */
	private SpannableString ss;

	/**
	 * Filled once by initPackageList and then scanned by getBiggerVersion.
	 */
	private List<String> packageList = new ArrayList<String>();// 包名list

	private boolean isConnect = false;// 当前网络是否链接

	/**
	 * Names the preferences file and keys that record the last trimmed version seen and whether it
	 * was rated (1) or not (0).
	 */
	private String fileName = "AppraiseConfig";//
	private String statusKey = "status";//
	private String versionKey = "version";//

	/**
	 * Set by getBiggerVersion and left empty when no package qualifies, which check reports as a
	 * version error; it is also the version stored locally and posted to the server.
	 */
	private String bigVersion = "";// 当前最大版本号

	/**
	 * 
	 * @param context
	 */
	public AppraiseDialog(Context context, int width, int height)
	{

		super(context, width, height);
		mContext = context;
		// Both sizes must be positive to replace the defaults, so the short constructor's -1
		// values keep 600 by 456.
		if (width > 0 && height > 0)
		{
			mWidth = width;
			mHeight = height;
		}
		mButtons = new LinkedHashMap<String, DialogInterface.OnClickListener>();
	}

	public AppraiseDialog(Context context)
	{
		this(context, -1, -1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wobo_dialog);

		// initView must find the views before initData styles them and check replaces their text
		// and buttons.
		initView();

		initData();

	}

	private void initView()
	{
		mMainLayout = (RelativeLayout)findViewById(R.id.dailog_mainlayout);
		mLinebar = (RelativeLayout)findViewById(R.id.dailog_line);
		mBody = (RelativeLayout)findViewById(R.id.dailog_body);
		mButtonBar = (LinearLayout)findViewById(R.id.dailog_buttonbar);
		mTitle = (TextView)findViewById(R.id.dialog_title);
		mInfo = (TextView)findViewById(R.id.dailog_info);
		mTitle.setText(mTitleText);
		mInfo.setText(mInfoText);

		// The spinner sits hidden in the centre of the body; saveData shows it during the upload
		// and the handler hides it again.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar = new ProgressBar(mContext);
		mBody.addView(mProgressBar, progressParams);
		mProgressBar.setVisibility(View.GONE);
		setWidth(mWidth);
		setHeight(mHeight);

		addButton();
		// Centres the window and turns off background dimming behind it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);
	}

	private void initData()
	{
		// 默认检测网络
		isConnect = Utils.checkNetwork(mContext);
		mMainLayout.setBackgroundResource(R.drawable.appraise_bg);
		mLinebar.setVisibility(View.GONE);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setGravity(Gravity.CENTER_HORIZONTAL);

		// The info text gets a fixed 300-pixel height across the full width and is left-aligned.
		mInfo.setTextSize(30);
		mInfo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 300));
		mInfo.setLineSpacing(4.2f, 1.2f);
		mInfo.setPadding(10, 10, 10, 0);
		mInfo.setGravity(Gravity.LEFT);

		// 改变字符串的指定部分颜色
		ss = new SpannableString(mInfoText);
		// Indexes 75–78 and 83–86 count UTF-16 characters of mInfoText, and each end index is
		// exclusive.
		ss.setSpan(new ForegroundColorSpan(Color.RED), 75, 78, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.GREEN), 83, 86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setMsg(ss);

		// Runs last because it may replace this text and the button bar.
		check();
	}

	/**
	 * 初始化显示数据
	 */
	private void check(boolean isGood, String flowerCount, String eggCount)
	{
		// Builds the result from the good or bad lead text plus two count lines, each starting
		// with a "[XX]" placeholder that an ImageSpan draws as the flower or egg icon.
		mInfo.setGravity(Gravity.LEFT);
		Drawable flowerIcon = mContext.getResources().getDrawable(R.drawable.flower_pic);
		// Bounds must be set before ImageSpan draws the drawable; otherwise it has no size to draw
		// at.
		flowerIcon.setBounds(0, 0, flowerIcon.getIntrinsicWidth(), flowerIcon.getIntrinsicHeight());
		Drawable eggIcon = mContext.getResources().getDrawable(R.drawable.egg_pic);
		eggIcon.setBounds(0, 0, eggIcon.getIntrinsicWidth(), eggIcon.getIntrinsicHeight());

		String placeholder = "[XX]";

		String counts = placeholder + "收到鲜花：" + flowerCount + "束\n" + placeholder + "被砸鸡蛋：" + eggCount + "个\n";

		SpannableString ss = null;
		int start;

		// start is the length of the lead text, which is where the first placeholder begins.
		if (isGood)
		{
			start = mGoodText.length();
			ss = new SpannableString(mGoodText + counts);
		}
		else
		{
			start = mBadText.length();
			ss = new SpannableString(mBadText + counts);
		}
		ss.setSpan(new ImageSpan(flowerIcon, ImageSpan.ALIGN_BASELINE), start, start + placeholder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// 跳过 "[XX]收到鲜花：" + 数量 + "束\n"，定位到第二个图片占位符
		start = start + placeholder.length() + 5 + flowerCount.length() + 2;
		// Example: with flowerCount "12", the second placeholder starts 4+5+2+2 = 13 characters
		// after the first.
		ss.setSpan(new ImageSpan(eggIcon, ImageSpan.ALIGN_BASELINE), start, start + placeholder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// The counts are shown left-aligned, and the vote buttons are swapped for a single return
		// button.
		setInfoMessage(false, ss);
	}

	/**
	 * Example: with the network up and both the stored and current trimmed version "2.3" with
	 * status 1, the repeat note is shown. If the stored version differs, the record is reset and
	 * both vote buttons appear.
	 */
	private void check()
	{
		// 获取最大版本号---去掉后缀
		getBiggerVersion();
		// getBiggerVersion must run first because isRepeat compares against bigVersion and may
		// rewrite the stored record with it.
		if (bigVersion == null || bigVersion.length() < 1)
		{
			setInfoMessage(mVersionErrorText);
		}
		else
		{
			if (isConnect)
			{
				if (isRepeat())
				{
					setInfoMessage(mRepeatText);
				}
				else
				{
					// Tags 1 and 2 send clicks to saveData(true) and saveData(false).
					addButton("     送鲜花", R.drawable.appraise_flower_style, 1);
					addButton("     砸鸡蛋", R.drawable.appraise_egg_style, 2);
				}
			}
			else 
			{
				setInfoMessage(mDisconnectText);
			}
		}
	}

	/**
	 * 设置信息显示
	 * 
	 * @param str
	 */
	private void setInfoMessage(String str)
	{
		// Plain messages are centred, unlike the left-aligned result counts.
		ss = new SpannableString(str);
		setInfoMessage(true, ss);
	}

	/**
	 * 设置信息显示---单一文本
	 * 
	 * @param isCenter
	 *            文字是否居中
	 * @param ss
	 */
	private void setInfoMessage(boolean isCenter, SpannableString ss)
	{
		if (mInfo != null)
		{
			if (isCenter)
				mInfo.setGravity(Gravity.CENTER);
			else
				mInfo.setGravity(Gravity.LEFT);
		}
		setMsg(ss);

		if (mButtonBar != null)
		{
			mButtonBar.removeAllViews();
		}

		// Every call leaves exactly one button, a return button tagged 3, after removing any vote
		// buttons.
		addButton("返回", R.drawable.wobo_dialog_button_style, 3);

		if (mButtonBar != null)
		{
			// Gives the new return button focus so key presses act on it.
			View v = mButtonBar.getChildAt(0);
			if (v != null)
			{
				v.requestFocus();
			}
		}
	}

	private void showAppraiseResult(boolean isGood, String value)
	{

		try
		{
			// Expects the flower count first and the egg count second, separated by a comma, and
			// strips non-digits from each; for example, "flower:12,egg:3" gives "12" and "3". A
			// reply with no comma leaves the screen as it is.
			String[] values = value.split(",");
			if (values != null && values.length > 1)
			{
				// 去掉非数字
				check(isGood, values[0].replaceAll("[^0-9]", ""), values[1].replaceAll("[^0-9]", ""));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure is re-sent as code 5, so the handler clears the rated mark and shows the
			// error text; the empty type makes arg1 0.
			sendMsg(5, "", "");
		}
	}

	@Override
	public void setTitle(String title)
	{
		// mTitleText is static, so a new title also applies to dialogs created later in the same
		// process.
		mTitleText = title;
		if (mTitle != null)
			mTitle.setText(title);
	}

	@Override
	public void setMsg(String msg)
	{
		// Text set before onCreate replaces mInfoText, which initView and initData then display.
		mInfoText = msg;
		if (mInfo != null)
			mInfo.setText(msg);
	}

	/**
	 * 设置字符串
	 * 
	 * @param ss
	 */
	public void setMsg(SpannableString ss)
	{
		this.ss = ss;
		if (mInfo != null)
		{
			mInfo.setText(ss);
		}
	}

	/**
	 * 设置窗口宽度
	 * 
	 * @param width
	 */
	private void setWidth(int width)
	{

		if (width > 0)
		{
			// The cast requires the main layout's parent to be a FrameLayout; setHeight relies on
			// the same.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mMainLayout.getLayoutParams();
			lp.width = width;
			mMainLayout.setLayoutParams(lp);
		}
	}

	/**
	 * 设置窗口高度
	 * 
	 * @param height
	 */
	private void setHeight(int height)
	{
		if (height > 0)
		{
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mMainLayout.getLayoutParams();
			lp.height = height;
			mMainLayout.setLayoutParams(lp);
		}
	}

	private void addButton()
	{
		// Adds each stored pair in insertion order through the two-argument addButton.
		for (String text : mButtons.keySet())
		{
			addButton(text, mButtons.get(text));
		}
	}

	private void addButton(Button button)
	{
		// Every button is 60 pixels tall with 20-pixel side margins and is centred in the bar.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 60);
		lp.rightMargin = 20;// 控制button距离容器间隙位置
		lp.leftMargin = 20;// 控制button距离容器间隙位置
		lp.gravity = Gravity.CENTER;
		button.setLayoutParams(lp);
		mButtonBar.addView(button);
		mButtonBar.setGravity(Gravity.CENTER);
	}

	public void addButton(String text, int iconId, int tag)
	{
		// Does nothing until initView has found the button bar.
		if (mButtonBar != null)
		{
			Button button = new Button(mContext);
			button.setMinWidth(180);
			button.setTextSize(26);
			button.setTextColor(Color.WHITE);
			button.setText(text);
			button.setTag(tag);
			button.setBackgroundResource(iconId);
			button.setOnClickListener(this);
			addButton(button);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Tags are read as Integer, and clicks on views without a tag are ignored.
		if (v.getTag() != null)
		{
			if (1 == (Integer)v.getTag())
			{
				// 送鲜花
				saveData(true);
			}
			else if (2 == (Integer)v.getTag())
			{
				saveData(false);
			}
			else if (3 == (Integer)v.getTag())
			{
				dismiss();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// 加载完成才可返回
		if (mProgressBar.getVisibility() != View.VISIBLE)
		{
			super.onBackPressed();
		}

	}

	/**
	 * 发送消息，由mHandler处理
	 * 
	 * @param id
	 * @param type
	 * @param value
	 */
	private void sendMsg(int id, String type, String value)
	{
		// Called from the upload thread, but the message is handled on mHandler's thread. arg1 is
		// 1 only for type "good", and obj carries the raw server reply.
		Message msg = mHandler.obtainMessage();
		msg.what = id;
		msg.obj = value;
		msg.arg1 = type.equals("good") ? 1 : 0;
		mHandler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * dialog, so UI updates run there. Codes: 1 means server "-1", 2 means "0", 3 means "1", 4
	 * means any other 200 reply, and 5 means an error or a non-200 status.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A failed upload takes back the rated mark that saveData wrote, so it can be tried again.
			if (msg.what == 1 || msg.what == 2 || msg.what == 5)
				writeData(false);
			if (msg.what == 1)
			{
				setInfoMessage("上传失败");
			}
			else if (msg.what == 2)
			{
				setInfoMessage("设备验证失败");
			}
			else if (msg.what == 3)
			{
				setInfoMessage("已提交过了");
			}
			else if (msg.what == 4)
			{
				// Code 4, like code 3, keeps the rated mark and goes on to draw the counts.
				boolean isGood = msg.arg1 == 1;
				showAppraiseResult(isGood, (String)msg.obj);
			}
			else if (msg.what == 5)
			{
				setInfoMessage("出现异常");
			}
			// Every code hides the spinner, which lets back close the dialog again.
			mProgressBar.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	/**
	 * 判断当前版本号是否评价过
	 * 
	 * @return
	 */
	private boolean isRepeat()
	{
		// Returns true only when the stored version equals bigVersion and its status is non-zero.
		// A missing or different stored version is overwritten with bigVersion and status 0, so
		// the vote buttons appear for the new version.
		boolean result = false;
		String configVersion = getStringData(versionKey, fileName);
		if (configVersion != null && configVersion.length() >= 1)
		{
			// 相等
			if (bigVersion.equals(configVersion))
			{
				result = getIntData(statusKey, fileName) != 0;
			}
			else
			{
				writeData(false);
			}
		}
		else
		{
			writeData(false);
		}
		return result;
	}

	/**
	 * 保存得分到远程服务器并记录本地配置
	 * 
	 * @param isGood
	 */
	private void saveData(final boolean isGood)
	{
		// 再次检测网络
		isConnect = Utils.checkNetwork(mContext);
		// The network is checked again at click time, because it may have dropped since the dialog
		// opened.
		if (!isConnect)
		{
			setInfoMessage(mDisconnectText);
		}
		else
		{
			// 先写入数据到配置文件 标志为已评价
			writeData(true);
			// 进度水波
			mProgressBar.setVisibility(View.VISIBLE);
			// Marking the version rated first means that reopening during or after a successful
			// upload shows the repeat note; codes 1, 2 and 5 later clear the mark. The network
			// call runs off the UI thread and reports back only through sendMsg.
			new Thread()
			{
				@Override
				public void run()
				{
					String url = "http://feedback.example/Feedback/UpgradeFeedback.aspx";
					// Posts the device CPU id, the trimmed version and the vote type as UTF-8 form
					// fields.
					String cpuid = DeviceUtils.getCPUID();
					String version = bigVersion;
					String type = isGood ? "good" : "bad";
					post(url, cpuid, version, type);
				}
			}.start();
		}
	}

	/**
	 * 向远程服务器发送数据
	 * 
	 * @param url
	 * @param cpuid
	 * @param version
	 * @param type
	 */
	private boolean post(String url, String cpuid, String version, String type)
	{
		// Starting at 5 makes a non-200 status report the same error code as a thrown exception.
		int id = 5;
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String strResult = "";
		params.add(new BasicNameValuePair("cpuid", cpuid));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("type", type));
		try
		{
			// 发出HTTP request
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 取得HTTP response
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// 取出返回字符串
				strResult = EntityUtils.toString(httpResponse.getEntity());
				// Example: a body of "-1" gives 1, "0" gives 2, "1" gives 3, and "12,3" gives 4,
				// with the body passed on as obj.
				if (strResult.equalsIgnoreCase("-1"))
					id = 1;
				else if (strResult.equalsIgnoreCase("0"))
					id = 2;
				else if (strResult.equalsIgnoreCase("1"))
					id = 3;
				else
					id = 4;
			}

		}
		catch (Exception e)
		{
			id = 5;
			e.printStackTrace();
		}
		// Exactly one message is sent per call whatever the outcome, and the method always returns
		// true.
		sendMsg(id, type, strResult);
		return true;
	}

	/**
	 * 初始化即将检测的包名链表
	 */
	private void initPackageList()
	{
		// Fills the list only while it is empty, so repeated calls add no duplicates; the first
		// entry is this app's own package.
		if (packageList == null || packageList.size() < 1)
		{
			// 加入当前包名
			packageList.add(mContext.getPackageName());
			// 加入插件包
			packageList.add("com.brinorix.tvbox.plugin");
			// 加入wlive的包
			packageList.add("tv.galnotec.live");
		}

	}

	/**
	 * 获取当前最大版本号---去掉后缀
	 */
	private void getBiggerVersion()
	{
		// Keeps the version name of the package with the highest version code, counting only codes
		// of 0 or more. Example: codes 10, -1 and 25 pick the third name; "2.3.1" is then trimmed
		// to "2.3", while "2" stays "2".
		int maxCode = 0;
		initPackageList();
		for (int i = 0; i < packageList.size(); i++)
		{
			String packageName = packageList.get(i);
			String packageVersion = Utils.getVersionName(mContext, packageName);

			int versionCode = Utils.getVersionCode(mContext, packageName);
			// 去掉com.yf.tvserver
			if (!"com.yf.tvserver".equals(packageName) && versionCode > -1)
			{
				if (maxCode == 0 || versionCode > maxCode)
				{
					maxCode = versionCode;
					bigVersion = packageVersion;
				}
			}
		}
		// 去掉最后一个.及其后的部分
		if (bigVersion.contains("."))
		{
			bigVersion = bigVersion.substring(0, bigVersion.lastIndexOf("."));
		}
	}

	/**
	 * Stores the current bigVersion with status 1 for rated or 0 for not rated, committing each
	 * key separately.
	 */
	private void writeData(boolean rated)
	{
		int statusValue = rated ? 1 : 0;
		writeData(versionKey, bigVersion, fileName);
		writeData(statusKey, statusValue, fileName);
	}

	private void writeData(String key, int value, String xmlName)
	{
		try
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			// commit writes synchronously on the calling thread, and any error is only printed.
			editor.remove(key);
			editor.putInt(key, value);
			editor.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 版本号与字符串写入方法
	 * 
	 * @param key
	 * @param value
	 * @param xmlName
	 */
	private void writeData(String key, String value, String xmlName)
	{
		try
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(
					xmlName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.remove(key);
			editor.putString(key, value);
			editor.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private int getIntData(String key, String xmlName)
	{
		// A missing key or a failure returns 0, which isRepeat reads as not rated.
		int value = 0;
		try
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			value = sharedPreferences.getInt(key, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 根据key读取数据
	 * 
	 * 
	 * @return
	 */
	private String getStringData(String key, String xmlName)
	{
		// A missing key or a failure returns an empty string, which fails isRepeat's length check.
		String value = "";
		try
		{
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
			value = sharedPreferences.getString(key, value);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}

}
