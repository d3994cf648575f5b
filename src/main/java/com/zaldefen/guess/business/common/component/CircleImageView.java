package com.zaldefen.guess.business.common.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.main.ui.SearchUserDetailActivity;

/**
 * A round ImageView for portraits. Once it knows whose portrait it shows (setUser, setUserId), a
 * tap opens that user's page, unless the caller sets its own click listener.
 */
public class CircleImageView extends ImageView {

	private final Path mClip = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUser(User user) {
		setUserId(user.getUserId());
	}

	public void setUserId(final String userId) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SearchUserDetailActivity.class);
				intent.putExtra("user_id", userId);
				getContext().startActivity(intent);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
