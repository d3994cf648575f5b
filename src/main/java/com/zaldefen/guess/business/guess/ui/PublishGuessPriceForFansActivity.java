/*
 * Collects the price and participant limit for a fans guess whose question, pictures, deadline,
 * answers and topic arrive as Intent extras, and submits it through GuessLogic. onCreate builds
 * the Guess from those extras, wires paired layout and check-button listeners that set the shared
 * priceType and limitNum fields, and starts an asset fetch that fills user for the gold balance
 * check. An optional evidence picture from the gallery or camera is uploaded by saveDynPicture,
 * which keeps the returned URL in profUrl. The action bar's operator control disables itself and
 * calls publish, which validates by price type, fills the guess and hands it to addGuess; results
 * from the ticket chooser, payment and charge screens return through onActivityResult.
 */
package com.zaldefen.guess.business.guess.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.guess.R;
import com.zaldefen.guess.business.common.component.BadgeView;
import com.zaldefen.guess.business.common.component.Notification;
import com.zaldefen.guess.business.common.component.QCActionBar;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.Effectstype;
import com.zaldefen.guess.business.common.component.dialog.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.zaldefen.guess.business.common.logic.LogicFactory;
import com.zaldefen.guess.business.common.module.File;
import com.zaldefen.guess.business.common.module.Guess;
import com.zaldefen.guess.business.common.module.GuessAnswer;
import com.zaldefen.guess.business.common.module.GuessEvidence;
import com.zaldefen.guess.business.common.module.GuessPrice;
import com.zaldefen.guess.business.common.module.PayMoneyInfo;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.guess.logic.GuessLogic;
import com.zaldefen.guess.business.guess.logic.event.GuessEventArgs;
import com.zaldefen.guess.business.main.ui.MainActivity;
import com.zaldefen.guess.business.user.logic.UserLogic;
import com.zaldefen.guess.business.user.logic.event.UserEventArgs;
import com.zaldefen.guess.business.user.ui.ChargeDiamondActivity;
import com.zaldefen.guess.business.user.ui.SetMoneyToPackageActivity;
import com.zaldefen.guess.business.user.ui.UserPaymentActivity;
import com.zaldefen.guess.framework.event.EventArgs;
import com.zaldefen.guess.framework.event.EventId;
import com.zaldefen.guess.framework.event.EventListener;
import com.zaldefen.guess.framework.event.OperErrorCode;
import com.zaldefen.guess.framework.ui.base.BaseActivity;
import com.zaldefen.guess.framework.util.BitmapUtils;
import com.zaldefen.guess.framework.util.StringUtil;
import com.zaldefen.guess.framework.util.UIUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublishGuessPriceForFansActivity extends BaseActivity
{
	private TextView ticketText;
	/**
	 * Each button shows the check icon only while its price or limit option is selected;
	 * clearPriceStyle and clearLimitStyle blank them by setting a null bitmap.
	 */
	private ImageButton goldConfirmImage, ticketConfirmImage, customConfirmImage, limitMinImage, limitMidImage,
			limitMaxImage, limitCustomImage, limitNoImage;
	/**
	 * opraterLayout is the action bar's publish control; it is kept in a field so onNewIntent and
	 * the TO_PAY result can pass it to addGuess.
	 */
	private LinearLayout goldLayout, ticketLayout, customLayout, opraterLayout;
	private TextView limitMinLayout, limitMidLayout, limitMaxLayout, limitNoLayout;
	/**
	 * customEdit and customLimitEdit stay disabled until their custom option is picked; goldEdit
	 * is never disabled here and holds the total gold for the gold price.
	 */
	private EditText goldEdit, customEdit, customLimitEdit;
	private GuessLogic logic;
	private String topicId;
	private String question;
	private List<File> questionPic;
	/**
	 * Filled from the launching Intent; 0 when the deadline extra is absent.
	 */
	private Long deadLine;
	private List<GuessAnswer> answers;
	/**
	 * Set only from the ticket chooser's result; it stays null until a ticket comes back, and
	 * publish refuses a ticket price while it is null.
	 */
	private List<GuessPrice> guessPrices;
	/**
	 * Built once in onCreate and changed in place by every publish, so values set by only one
	 * price branch (price value, prices, price description) remain from an earlier attempt.
	 */
	private Guess guess;
	/**
	 * The guess last handed on for submission, kept so a payment result can submit it again with
	 * its pay_encrypt value.
	 */
	private Guess addGuess;
	private ImageView addProf;
	/**
	 * Dialog entries for the evidence picture: index 0 opens the gallery and index 1 the camera,
	 * matching request codes 0 and 1 in onActivityResult.
	 */
	private String[] items = new String[]
	{ "选择本地图片", "拍照" };
	/**
	 * Asset info from getAsset; null until a successful reply, and publish skips the balance check
	 * while it is null.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// One logic instance serves both the picture upload and the guess submission.
		logic = (GuessLogic) LogicFactory.self().get(LogicFactory.Type.Guess);

		Intent intent = getIntent();
		question = intent.getStringExtra("guess_question_content_key");
		// Serializable extras are cast to ArrayList; an absent extra yields null.
		questionPic = (ArrayList<File>) intent.getSerializableExtra("guess_question_picture_key");
		deadLine = intent.getLongExtra("guess_deadline_key", 0);
		answers = (ArrayList<GuessAnswer>) intent.getSerializableExtra("guess_answers_key");
		topicId = intent.getStringExtra("guess_question_topic_id_key");

		guess = new Guess();
		guess.setContent(question);
		guess.setFiles(questionPic);
		guess.setDeadLine(deadLine);
		// A single answer is flattened into the guess's answer field: type 0 stores its text, type
		// 1 its file URL, and any other type leaves it unset. A null list or any other count goes
		// in as the answer list.
		if (answers != null && answers.size() == 1)
		{
			switch (answers.get(0).getAnswerType())
			{
			case 0:
				guess.setAnswer(answers.get(0).getAnswer());
				break;
			case 1:
				guess.setAnswer(answers.get(0).getFileUrl());
				break;
			}
		}
		else
		{
			guess.setAnswers(answers);
		}
		setContentView(R.layout.activity_publish_guess_price_for_fans);
		// Clearing the translucent status flag keeps the layout from being drawn under the status
		// bar.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		initActionBar();
		goldLayout = (LinearLayout) findViewById(R.id.guess_publish_price_gold);
		goldConfirmImage = (ImageButton) findViewById(R.id.guess_publish_price_gold_confirm);
		goldEdit = (EditText) findViewById(R.id.guess_publish_price_gold_edit);
		ticketLayout = (LinearLayout) findViewById(R.id.guess_publish_price_ticket);
		customLayout = (LinearLayout) findViewById(R.id.guess_publish_price_custom);
		ticketConfirmImage = (ImageButton) findViewById(R.id.guess_publish_price_ticket_confirm);
		customConfirmImage = (ImageButton) findViewById(R.id.guess_publish_price_custom_confirm);
		ticketText = (TextView) findViewById(R.id.guess_publish_price_ticket_edit);
		customEdit = (EditText) findViewById(R.id.guess_publish_price_custom_edit);
		addProf = (ImageView) findViewById(R.id.guess_prof_pic);

		limitMinLayout = (TextView) findViewById(R.id.guess_limited_num_500);
		limitMidLayout = (TextView) findViewById(R.id.guess_limited_num_1000);
		limitMaxLayout = (TextView) findViewById(R.id.guess_limited_num_5000);
		limitNoLayout = (TextView) findViewById(R.id.guess_no_limited_num);
		limitMinImage = (ImageButton) findViewById(R.id.guess_publish_limit_num_500_confirm);
		limitMidImage = (ImageButton) findViewById(R.id.guess_publish_limit_num_1000_confirm);
		limitMaxImage = (ImageButton) findViewById(R.id.guess_publish_limit_num_5000_confirm);
		limitCustomImage = (ImageButton) findViewById(R.id.guess_publish_limit_num_custom_confirm);
		limitNoImage = (ImageButton) findViewById(R.id.guess_no_limited_num_confirm);
		customLimitEdit = (EditText) findViewById(R.id.guess_limited_num_custom_edit);
		// Only the custom limit handlers enable this box, and clearLimitStyle disables it again
		// whenever another limit is chosen.
		customLimitEdit.setEnabled(false);
		
		// Each limit option has a text and a check button with the same handler; -1 means no
		// limit, 500, 1000 and 5000 are fixed limits, and 0 means publish reads the number from
		// customLimitEdit.
		limitNoLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitNoImage,-1);
			}
		});
		limitMinLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitMinImage,500);
			}
		});
		
		limitMidLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitMidImage,1000);
			}
		});
		
		limitMaxLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitMaxImage,5000);
			}
		});
		
		customLimitEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitCustomImage,0);
				customLimitEdit.setEnabled(true);
				InputMethodManager imm = (InputMethodManager) customLimitEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		limitNoImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitNoImage,-1);
			}
		});
		limitMinImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitMinImage,500);
			}
		});
		
		limitMidImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitMidImage,1000);
			}
		});
		
		limitMaxImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitMaxImage,5000);
			}
		});
		
		limitCustomImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				selectLimitLayout(limitCustomImage,0);
				// The box is enabled after selectLimitLayout because that call runs
				// clearLimitStyle, which disables it; reversing the order would leave it disabled.
				customLimitEdit.setEnabled(true);
				InputMethodManager imm = (InputMethodManager) customLimitEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard if it is hidden but hides it if it is already
				// shown.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		// The custom price text stays disabled until the custom price is picked.
		customEdit.setEnabled(false);

		// Selecting gold clears the other price options and sets priceType 0; the amount is read
		// from goldEdit only at publish time.
		goldLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clearPriceStyle();
				goldLayout.setBackgroundResource(R.drawable.shape_guess_price_select_bg);
				goldConfirmImage.setImageResource(R.drawable.ic_guss_answer_answer_check);
				priceType = 0;
			}

		});
		goldConfirmImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clearPriceStyle();
				goldLayout.setBackgroundResource(R.drawable.shape_guess_price_select_bg);
				goldConfirmImage.setImageResource(R.drawable.ic_guss_answer_answer_check);
				priceType = 0;
			}

		});

		ticketLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clearPriceStyle();
				ticketLayout.setBackgroundResource(R.drawable.shape_guess_price_select_bg);
				ticketConfirmImage.setImageResource(R.drawable.ic_guss_answer_answer_check);
				// 2 is the ticket price type; the ticket screen hands back the chosen ticket.
				priceType = 2;
				// The chooser's result arrives as choose_ticket; if it is cancelled, guessPrices
				// keeps its earlier value, which may be null.
				Intent ticketIntent = new Intent(getActivity(),ChooseTicketActivity.class);
				startActivityForResult(ticketIntent, choose_ticket);
			}

		});

		ticketConfirmImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				clearPriceStyle();
				ticketLayout.setBackgroundResource(R.drawable.shape_guess_price_select_bg);
				ticketConfirmImage.setImageResource(R.drawable.ic_guss_answer_answer_check);
				priceType = 2;
				Intent ticketIntent = new Intent(getActivity(),ChooseTicketActivity.class);
				startActivityForResult(ticketIntent, choose_ticket);
			}

		});

		customLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Uses the overload that enables and focuses customEdit and raises the keyboard,
				// with priceType 3.
				selectPriceLayout(customLayout, R.drawable.shape_guess_price_select_bg, customConfirmImage,
						R.drawable.ic_guss_answer_answer_check, 3,customEdit);
			}

		});

		customConfirmImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectPriceLayout(customLayout, R.drawable.shape_guess_price_select_bg, customConfirmImage,
						R.drawable.ic_guss_answer_answer_check, 3,customEdit);
			}
		});

		addProf.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showImgPickDialog();
			}
		});

		// A long press attaches a delete badge to the picture; tapping the badge restores the add
		// icon and clears profUrl so publish sends no evidence. Returning true consumes the long
		// press.
		addProf.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				BadgeView badge = new BadgeView(getActivity());
				badge.setBackgroundResource(R.drawable.ic_guess_pic_delete);
				badge.setHideOnNull(false);
				badge.setTargetView(v);
				badge.setText(" ");
				badge.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						addProf.setImageResource(R.drawable.ic_publish_guess_add);
						profUrl = null;
						// Here v is the badge, so the badge itself is hidden.
						v.setVisibility(View.GONE);
					}
				});
				return true;
			}
		});

		// Fetching assets at start lets the gold balance check in publish use the user's score
		// balance.
		getAsset();
	}

	/**
	 * Price type chosen in the UI: 0 gold, 2 ticket, 3 custom text. It starts at 0, so publish
	 * validates gold unless another option was tapped.
	 */
	private int priceType = 0;
	/**
	 * Limit choice: -1 no limit, a positive value a fixed limit, 0 the custom limit typed in
	 * customLimitEdit, which is read only at publish.
	 */
	private int limitNum = -1;

	/**
	 * Order matters: clearPriceStyle disables customEdit, so enabling and focusing the passed edit
	 * must come after it.
	 */
	private void selectPriceLayout(LinearLayout priceLayout, int priceLayoutBg, ImageButton confirmImage,
			int imageRes, int selectPriceType,EditText priceEdit)
	{
		clearPriceStyle();
		priceLayout.setBackgroundResource(priceLayoutBg);
		confirmImage.setImageResource(imageRes);
		priceType = selectPriceType;
		priceEdit.setEnabled(true);
		priceEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) priceEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void selectPriceLayout(LinearLayout priceLayout, int priceLayoutBg, ImageButton confirmImage,
			int imageRes, int selectPriceType)
	{
		clearPriceStyle();
		priceLayout.setBackgroundResource(priceLayoutBg);
		confirmImage.setImageResource(imageRes);
		priceType = selectPriceType;
		Intent intent = new Intent(getActivity(),SetMoneyToPackageActivity.class);
		startActivityForResult(intent, set_money_to_package);
	}

	/**
	 * Clears every check and disables the custom limit box before marking the chosen one, so only
	 * one limit shows as selected.
	 */
	private void selectLimitLayout(ImageButton confirmImage,int limit)
	{
		clearLimitStyle();
		confirmImage.setImageResource(R.drawable.ic_guss_answer_answer_check);
		limitNum = limit;
	}
	
	/**
	 * 显示图片选择对话框
	 */
	private void showImgPickDialog()
	{
		// 创建对话框构建器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.common_add_pic)).setItems(items,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						// 打开图库
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							// Request code 0 routes the picked image to the gallery case of
							// onActivityResult.
							startActivityForResult(intentFromGallery, 0);
							break;
						// 拍照
						case 1:
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，用于保存拍照的后的图片
							if (UIUtil.hasSdcard())
							{
								@SuppressWarnings("deprecation")
								java.io.File path = Environment
										.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
								// The camera writes to a fixed DCIM/dynImage.jpg, the same path
								// case 1 of onActivityResult reads back; each photo overwrites the
								// previous one.
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new java.io.File(path, "dynImage.jpg")));
							}
							startActivityForResult(intentFromCapture, 1);
							break;
						}
					}
				}).setNegativeButton(getResources().getString(R.string.common_cancel),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Request codes for screens started for a result; they differ from 0 and 1 used by the picture
	 * picker and from 9527 used for the charge screen.
	 */
	private  final int TO_PAY = 10;
	private final int set_money_to_package = 11;
	private final int choose_ticket = 12;
	/**
	 * Payment can also return through a new Intent; a non-empty pay_encrypt resumes submission of
	 * the guess stored by publish.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String type = intent.getStringExtra("pay_encrypt");
		if(!StringUtil.isEmpty(type)){
			addGuess.setPayEncrypt(intent.getStringExtra("pay_encrypt"));
			addGuess(addGuess, opraterLayout);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// After the charge screen, assets are fetched again whatever the result code, so a top-up
		// is seen by the next balance check.
		if (requestCode == 9527) {
			getAsset();
		}
		// Every other result except cancel is handled, whatever the request.
		if (resultCode != RESULT_CANCELED)
		{
			switch (requestCode)
			{
			// 如果是直接从相册获取
			case 0:
				// Gallery case: the returned content URI is decoded, uploaded and shown.
				Uri imgUri = data.getData();
				Bitmap imageBitmap = BitmapUtils.getImageFromSDCard(imgUri.toString(),
						0, this);
				// profUrl is set only when the upload callback reports success, so a publish
				// before then sends no evidence.
				saveDynPicture(imageBitmap, imgUri.toString());
				addProf.setImageBitmap(imageBitmap);
				break;
			// 如果是调用相机拍照时
			case 1:
				if (UIUtil.hasSdcard())
				{
					java.io.File tempFile = null;
					@SuppressWarnings("deprecation")
					java.io.File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					// Reads back the file the camera was told to write in showImgPickDialog.
					tempFile = new java.io.File(path, "dynImage.jpg");
					Uri cameraUri = Uri.fromFile(tempFile);
					Bitmap cameraBitmap = BitmapUtils.getImageFromSDCard(cameraUri.toString(),
							1, this);
					saveDynPicture(cameraBitmap, cameraUri.toString());
					addProf.setImageBitmap(cameraBitmap);
				}
				else
				{
					Notification.showNotification(getActivity(),
							getResources().getString(R.string.common_no_sd_card));
				}
				break;
			case TO_PAY:
				// Resumes the submission with the payment result, using the guess kept in
				// addGuess.
				addGuess.setPayEncrypt(data.getStringExtra("pay_encrypt"));
				addGuess(addGuess, opraterLayout);
				break;
			case choose_ticket:
				// Wraps the single chosen price in a fixed-size list, replacing any earlier
				// choice.
				guessPrices = Arrays.asList((GuessPrice) data.getSerializableExtra("choose_ticket_key"));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the picture through GuessLogic and, on success, stores the returned URL in profUrl;
	 * a failure shows an error and leaves profUrl as it was. The loading indicator is stopped in
	 * the callback whatever the outcome.
	 */
	private void saveDynPicture(Bitmap photo, String uri)
	{
		logic.savePic(photo, (byte) 0, createUIEventListener(new EventListener()
		{

			@Override
			public void onEvent(EventId id, EventArgs args)
			{
				stopLoading();
				GuessEventArgs result = (GuessEventArgs) args;
				OperErrorCode errCode = result.getErrCode();
				switch (errCode)
				{
				case Success:
					profUrl = result.getPicURL();
					break;
				default:

					Notification.showNotification(getActivity(),
							getString(R.string.guess_upload_pic_error));
					break;
				}
			}
		}));
		startLoading();
	}

	/**
	 * Resets all three price options and disables the custom price text; it does not change
	 * priceType, which each caller sets afterwards.
	 */
	private void clearPriceStyle()
	{
		goldLayout.setBackgroundResource(R.drawable.shape_guess_price_unselect_bg);
		ticketLayout.setBackgroundResource(R.drawable.shape_guess_price_unselect_bg);
		customLayout.setBackgroundResource(R.drawable.shape_guess_price_unselect_bg);
		ticketConfirmImage.setImageBitmap(null);
		customConfirmImage.setImageBitmap(null);
		goldConfirmImage.setImageBitmap(null);
		customEdit.setEnabled(false);
	}

	/**
	 * Blanks all five limit checks and disables the custom limit box; limitNum is left to the
	 * caller.
	 */
	private void clearLimitStyle()
	{
		limitNoImage.setImageBitmap(null);
		limitMinImage.setImageBitmap(null);
		limitMidImage.setImageBitmap(null);
		limitMaxImage.setImageBitmap(null);
		limitCustomImage.setImageBitmap(null);
		customLimitEdit.setEnabled(false);
	}
	
	/**
	 * Sets up the action bar: the left icon area finishes the screen and the operator area
	 * publishes.
	 */
	private void initActionBar()
	{
		final QCActionBar actionBar = (QCActionBar) findViewById(R.id.action_bar);
		actionBar.showSystemBar();

		((ImageView) actionBar.findViewById(R.id.bar_left)).setImageResource(R.drawable.ic_common_back);

		LinearLayout iconLayout = (LinearLayout) actionBar.findViewById(R.id.iconLinear);
		opraterLayout = (LinearLayout) actionBar.findViewById(R.id.operatorLinear);
		TextView title = (TextView) actionBar.findViewById(R.id.title);

		title.setText(getResources().getString(R.string.publish_guess_prof_title));

		iconLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		opraterLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The control is disabled before publishing to block a second tap; every early
				// return in publish and the failure reply in addGuess enable it again.
				v.setClickable(false);
				publish(guess, opraterLayout);
			}
		});
	}

	private String profUrl;

	/**
	 * Resolves the limit, evidence and price into the guess, stopping with a message at the first
	 * failed check, then submits it or goes to payment. The view is the publish control, enabled
	 * again on each rejection.
	 */
	private void publish(Guess guess, final View view)
	{
		if (limitNum > 0)
		{
			guess.setLimitedNum(limitNum);
		}
		else if(limitNum== -1)
		{
			guess.setLimitedNum(null);
		}
		else
		{
			// A custom limit needs a non-empty, nonzero number.
			if (StringUtil.isEmpty(customLimitEdit.getText().toString())
					|| Integer.parseInt(customLimitEdit.getText().toString()) == 0)
			{
				Notification.showNotification(getActivity(), getString(R.string.guess_need_limit_num));
				view.setClickable(true);
				return;
			}
			guess.setLimitedNum(Integer.parseInt(customLimitEdit.getText().toString()));
		}
		

		guess.setType(0);
		guess.setOpenMode(2);
		guess.setPriceType(priceType);
		// A successfully uploaded picture becomes the single evidence, of type 1; without one the
		// evidences are set to null, removing any from an earlier attempt.
		if (!StringUtil.isEmpty(profUrl))
		{
			List<GuessEvidence> evidences = new ArrayList<GuessEvidence>();
			GuessEvidence evidence = new GuessEvidence();
			evidence.setEvidenceType(1);
			evidence.setFileUrl(profUrl);
			evidences.add(evidence);
			guess.setEvidences(evidences);
		}
		else
		{
			guess.setEvidences(null);
		}
		// Gold (0) is shared out over the limit, a ticket (2) is the one chosen and must have been
		// chosen; the custom price (3) needs a text, which must be non-empty and is stored trimmed.
		switch (priceType)
		{
		case 0:
			// Gold needs a limit: with no limit chosen (-1) the limited number is null and the
			// publish is refused; a custom limit has already set a nonzero number.
			if (limitNum <= 0 && guess.getLimitedNum() == null) {
				Notification.showNotification(getActivity(), getString(R.string.guess_gold_need_friend));
				view.setClickable(true);
				return;
			} else if (StringUtil.isEmpty(goldEdit.getText().toString().trim())) {
				Notification.showNotification(getActivity(), getString(R.string.guess_need_gold));
				view.setClickable(true);
				return;
			} else if (user != null && Double.parseDouble(goldEdit.getText().toString().trim()) > user.getScoreBalance()) {
				final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
				dialogBuilder.withTitle(null).withMessage(R.string.guess_beans_deficiency).withDuration(300)
						.withEffect(Effectstype.Fadein)
						.withButton1Text(getResources().getString(R.string.title_store_sure))
						.withButton2Text(getResources().getString(R.string.title_store_cancel))
						.isCancelableOnTouchOutside(false)
						.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(), ChargeDiamondActivity.class);
								intent.putExtra("type", "source_beans");
								// 1002: the charge screen only closes, back to this screen, which reads the assets again.
								intent.addFlags(1002);
								startActivityForResult(intent, 9527);
								dialogBuilder.dismiss();
							}
						}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
				view.setClickable(true);
				return;
			} else {
				// The cast binds before the division, so the typed total is truncated and then
				// split by integer division: 1000.9 with a limit of 500 gives 1000 / 500 = 2 per
				// person, while 1000 with a limit of 5000 gives 0 and is refused.
				int value = (int) Double.parseDouble(goldEdit.getText().toString().trim()) / guess.getLimitedNum();
				if (value < 1) {
					Notification.showNotification(getActivity(), getString(R.string.guess_need_more_gold));
					view.setClickable(true);
					return;
				}
				guess.setPriceValue(value);
			}
			break;
		case 2:
			// A ticket price needs a ticket returned by the chooser.
			if (guessPrices == null) {
				Notification.showNotification(getActivity(), getString(R.string.guess_need_price));
				view.setClickable(true);
				return;
			}
			guess.setPrices(guessPrices);
			break;
		case 3:
			if(StringUtil.isEmpty(customEdit.getText().toString())){
				Notification.showNotification(getActivity(), getString(R.string.guess_need_price));
				view.setClickable(true);
				return;
			}
			guess.setPriceDesc(customEdit.getText().toString().trim());
			break;
		}

		// The topic is set only when the launching Intent provided a non-empty one.
		if (!StringUtil.isEmpty(topicId))
		{
			guess.setTopicId(topicId);
		}
		// Stored so a payment result can resubmit the same guess.
		addGuess = guess;
		// Price type 1 goes through payment first; the payment result then calls addGuess.
		if (priceType == 1)
		{
			switchToPay();
		}
		else
		{
			addGuess(guess, view);
		}

	}

	/**
	 * Submits the guess; on success it logs an analytics event, shows a message and, on a
	 * background thread, waits 1500 ms before starting MainActivity. On failure it shows an error
	 * and enables the publish control again.
	 */
	private void addGuess(Guess guess, final View view)
	{
		logic.addGuess(guess, createUIEventListener(new EventListener()
		{

			@Override
			public void onEvent(EventId id, EventArgs args)
			{
				// Disabling on every reply keeps the control off after a success; the failure
				// branch re-enables it.
				view.setClickable(false);
				GuessEventArgs guessEventArgs = (GuessEventArgs) args;
				OperErrorCode errCode = guessEventArgs.getErrCode();
				switch (errCode)
				{
				case Success:
					MobclickAgent.onEvent(getActivity(), "fans_guess_publish");
					Notification.showNotification(getActivity(), getString(R.string.guess_add_success));
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								Thread.sleep(1500);
								Intent intent = new Intent(PublishGuessPriceForFansActivity.this,
										MainActivity.class);
								startActivity(intent);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}).start();
					break;
				default:
					Notification.showNotification(getActivity(), getString(R.string.guess_add_error));
					view.setClickable(true);
					break;
				}
			}
		}));
	}

	/**
	 * Starts the payment screen for the price value of the guess field, with pay_source 1; its
	 * result comes back as TO_PAY.
	 */
	private void switchToPay()
	{

		Intent payIntent = new Intent(getActivity(), UserPaymentActivity.class);
		PayMoneyInfo payMoneyInfo = new PayMoneyInfo();
		payMoneyInfo.setPayMoneyAmount(guess.getPriceValue());
		payIntent.putExtra("pay_info", payMoneyInfo);
		payIntent.putExtra("pay_source", 1);
		startActivityForResult(payIntent, TO_PAY);
	}

	/**
	 * Fetches the user's assets with a local UserLogic that shadows the GuessLogic field; a failed
	 * reply leaves user unchanged.
	 */
	private void getAsset()
	{
		UserLogic logic = (UserLogic) LogicFactory.self().get(LogicFactory.Type.User);
		logic.getAsset(createUIEventListener(new EventListener()
		{
			@Override
			public void onEvent(EventId id, EventArgs args)
			{
				UserEventArgs userEventArgs = (UserEventArgs) args;
				OperErrorCode errorCode = userEventArgs.getErrCode();
				switch (errorCode)
				{
				case Success:
					user = userEventArgs.getResult();
					break;
				default:
					break;
				}
			}
		}));
	}
}
