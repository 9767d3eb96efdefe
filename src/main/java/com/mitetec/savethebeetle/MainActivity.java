/*
 * Runs one round of a tilt-controlled game in a custom View that redraws itself in a loop. Each
 * frame moves a sprite from orientation-sensor angles, bounces one ball (two on level 3), and
 * counts pickups of a randomly placed food item. Game state is split between fields of this
 * activity and static fields of CommonFunctions (Level, Score, bugLife, foodCount, timerValue);
 * the statics outlast the relaunches that most dialog buttons perform by starting this activity's
 * own intent and finishing. A CountDownTimer started in onCreate feeds the on-screen seconds and
 * opens the game-over dialog when it ends. Each onDraw also decides the outcome: ten pickups open
 * a level dialog, a fatal ball hit opens a lost-life or game-over dialog, and otherwise the view
 * invalidates itself to schedule the next frame.
 */
package com.mitetec.savethebeetle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class MainActivity extends Activity {

	private Panel panel;
	private Bitmap bmLeft, bmDown, bmRight, bmStand, bmBug, bmDead, bmLife,
			bmLeft_face, bmRight_face, bmFood;
	private Paint ballPaint, paint, paintTexts;
	private SensorManager mgr;
	/**
	 * Top-left pixel of the sprite. onDraw first clamps it to the panel, then adds the tilt-driven
	 * step for the frame.
	 */
	public static int bugX, bugY;
	/**
	 * height is the screen height minus the ad space and width is the full screen width, both set
	 * in the Panel constructor. xMax and yMax are the last pixel indexes from onSizeChanged; they
	 * bound ball bounces and food placement and are 0 until the first layout.
	 */
	private int height = 0, width = 0, xMax, yMax;
	private RectF ballBounds, ballBounds2, bugBounds, foodBounds;
	private Handler handler;
	private DisplayMetrics metrics;
	/**
	 * Whole degrees taken from the orientation sensor. onDraw moves the sprite along whichever of
	 * the two has the larger magnitude.
	 */
	public static float roll, pitch;
	/**
	 * Both are read from preferences in onCreate. The MediaPlayer is created only when sound is
	 * "On", so every later player call is guarded by the same test.
	 */
	private String sound = "On", difficulty = "1";
	private int xMin = 0, yMin = 0;
	/**
	 * Starting ball radii, centres and per-frame speeds. onCreate overwrites all of them according
	 * to the screen-height bucket.
	 */
	private float ballRadius = 5, ballX = ballRadius + 20,
			ballY = ballRadius + 40, ballRadius2 = 5,
			ballX2 = ballRadius2 + 20, ballY2 = ballRadius2 + 200,
			ballSpeedX = 2, ballSpeedY = 1, ballSpeedX2 = 2, ballSpeedY2 = 1;
	/**
	 * stopFlag turns false once the sprite shows the dead image, which ends the redraw loop.
	 * flagFood false means the food was eaten and drawFood must move it. A ball's draw flag turns
	 * false once that ball is eaten during the power-up, which hides it and turns off its
	 * collision.
	 */
	private boolean stopFlag = true, flagFood = true, flagdrawBall = true,
			flagdrawBall2 = true;
	public static boolean flagBallOut = false;

	private int foodX = 22, foodY = 22, bonusX = 22, bonusY = 22;

	private SharedPreferences shPreferences;

	/**
	 * Name of the preferences file that holds the "sound" and "difficulty" keys.
	 */
	public static final String PREFS_NAME = "LuvBug_HighScore";
	private CountDownTimer ctdTimer = null;
	/**
	 * isPause is set while a dialog is up and blocks both redrawing and restarting the timer.
	 * timeUp is set when the countdown finishes.
	 */
	private boolean isPause = false, isDead = false, timeUp = false;
	private Dialog dialog = null;
	private RelativeLayout fl;
	public MediaPlayer mp;
	/**
	 * Set from the stored difficulty at every start of the activity. Every new
	 * timer starts from this full value, not from the time that was left.
	 */
	private static long roundLength = 50000;
	/**
	 * beetleSpeed1 is the per-frame step once the tilt passes 5 degrees; beetleSpeed2 is added on
	 * top once it passes 10.
	 */
	private int beetleSpeed1 = 1, beetleSpeed2 = 2;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);

		// The timer's onFinish uses this static context to build the game-over dialog.
		CommonFunctions.baseContext = this;
		try {
			shPreferences = this.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			sound = shPreferences.getString("sound", "On");
			difficulty = shPreferences.getString("difficulty", "1");
			// Every start takes the full round length of the stored difficulty.
			if (difficulty.equalsIgnoreCase("1")) {
				roundLength = 50000;
			} else {
				roundLength = 30000;
			}

			Log.e("Timer", "Start");
			// Ticks once per second. Each tick stores the milliseconds left in timerValue, which
			// onDraw shows as whole seconds; for example 49,400 ms shows as 49.
			ctdTimer = new CountDownTimer(roundLength, 1000) {
				public void onTick(long millisUntilFinished) {
					timeUp = false;
					Log.e("Timer", (millisUntilFinished / 1000) + "");
					CommonFunctions.timerValue = millisUntilFinished;
				}

				// Posts the game-over dialog and sets timeUp, which stops onDraw from scheduling
				// further frames.
				public void onFinish() {
					runOnUiThread(new Runnable() {
						public void run() {
							// stuff that updates ui
							GameOverMessage(CommonFunctions.baseContext);
						}
					});
					timeUp = true;
					Log.e("Timer", "Done");
				}
			}.start();
		} catch (Exception e) {
		}

		try {
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Log.e("metrics h", metrics.heightPixels + "");
			Log.e("metrics w", metrics.widthPixels + "");

			// Sizes are chosen by screen-height bucket: 700 and above, 321 to 699, 240 and below,
			// and 241 to 320 as the default. For example, a 480-pixel-high screen gets radius 10,
			// ball speeds 5 and 4, and sprite steps 3 and 4.
			if (metrics.heightPixels >= 700) {
				Log.e("resolution", metrics.heightPixels + "" + "3");
				ballRadius = 30;
				ballX = ballRadius + 40;
				ballY = ballRadius + 80;
				ballRadius2 = 30;
				ballX2 = ballRadius2 + 40;
				ballY2 = ballRadius2 + 400;
				ballSpeedX = 10;
				ballSpeedY = 8;
				ballSpeedX2 = 10;
				ballSpeedY2 = 8;
				beetleSpeed1 = 6;
				beetleSpeed2 = 8;

			} else if (metrics.heightPixels > 320) {
				Log.e("resolution", metrics.heightPixels + "" + "3");
				ballRadius = 10;
				ballX = ballRadius + 20;
				ballY = ballRadius + 40;
				ballRadius2 = 10;
				ballX2 = ballRadius2 + 20;
				ballY2 = ballRadius2 + 200;
				ballSpeedX = 5;
				ballSpeedY = 4;
				ballSpeedX2 = 5;
				ballSpeedY2 = 4;
				beetleSpeed1 = 3;
				beetleSpeed2 = 4;
			} else if (metrics.heightPixels <= 240) {
				Log.e("resolution", metrics.heightPixels + "" + "1");
				ballRadius = 5;
				ballX = ballRadius + 20;
				ballY = ballRadius + 40;
				ballRadius2 = 5;
				ballX2 = ballRadius2 + 20;
				ballY2 = ballRadius2 + 200;
				ballSpeedX = 2;
				ballSpeedY = 1;
				ballSpeedX2 = 2;
				ballSpeedY2 = 1;
				beetleSpeed1 = 1;
				beetleSpeed2 = 2;
			} else {
				Log.e("resolution", metrics.heightPixels + "" + "2");
				ballRadius = 7;
				ballX = ballRadius + 20;
				ballY = ballRadius + 40;
				ballRadius2 = 7;
				ballX2 = ballRadius2 + 20;
				ballY2 = ballRadius2 + 200;
				ballSpeedX = 3;
				ballSpeedY = 2;
				ballSpeedX2 = 3;
				ballSpeedY2 = 2;
				beetleSpeed1 = 2;
				beetleSpeed2 = 3;
			}

			// On levels 2 and 3, the first ball gains 1 pixel per frame on each axis. The second
			// ball keeps its base speed.
			if (CommonFunctions.Level == 2 || CommonFunctions.Level == 3) {
				ballSpeedX = ballSpeedX + 1;
				ballSpeedY = ballSpeedY + 1;
			}
		} catch (Exception e) {
		}
		// Created on the main thread, so runnables posted by the dialog methods run there.
		handler = new Handler();
		panel = new Panel(this);
		fl = (RelativeLayout) findViewById(R.id.frameLayout1);
		// Adding the panel starts the draw loop once the layout gives it a size.
		fl.addView(panel);

		try {
			if (sound.equalsIgnoreCase("On")) {
				mp = MediaPlayer.create(getBaseContext(), R.raw.background);
				mp.start();
				// Loops the background track for as long as the activity plays it.
				mp.setLooping(true);
			}
		} catch (Exception e) {
			Log.e("STB : ", "In media player : " + e.toString());
		}

		mgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The listener stays registered until onDestroy.
		mgr.registerListener(listener,
				mgr.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * A view that both renders the game and advances it by one step on each onDraw call.
	 */
	class Panel extends View {

		public Panel(Context context) {
			super(context);
			// The bitmaps are decoded once per panel; each frame picks one of them as bmBug.
			bmStand = BitmapFactory.decodeResource(getResources(),
					R.drawable.standing);
			bmLeft = BitmapFactory.decodeResource(getResources(),
					R.drawable.left);
			bmDown = BitmapFactory.decodeResource(getResources(),
					R.drawable.down);
			bmRight = BitmapFactory.decodeResource(getResources(),
					R.drawable.right);
			bmLeft_face = BitmapFactory.decodeResource(getResources(),
					R.drawable.left_face);
			bmRight_face = BitmapFactory.decodeResource(getResources(),
					R.drawable.right_face);
			bmDead = BitmapFactory.decodeResource(getResources(),
					R.drawable.dead);
			bmLife = BitmapFactory.decodeResource(getResources(),
					R.drawable.life);
			bmFood = BitmapFactory.decodeResource(getResources(),
					R.drawable.ant);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setStyle(Style.STROKE);
			paint.setTextSize(20);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// reserve the ad view space
			height = (int) (dm.heightPixels - getResources().getDimension(
					R.dimen.adVview_space));
			width = dm.widthPixels;
			// The sprite starts at the centre of the area above the ad space. For example, a 480 x
			// 800 screen with 50 pixels reserved gives (240, 375).
			bugX = width / 2;
			bugY = height / 2;

			ballBounds = new RectF();
			ballBounds2 = new RectF();
			bugBounds = new RectF();
			foodBounds = new RectF();

			ballPaint = new Paint();
			paintTexts = new Paint();
		}

		public void onSizeChanged(int w, int h, int oldW, int oldH) {
			// Last valid pixel index on each axis; for example, a 480-pixel width gives 479.
			xMax = w - 1;
			yMax = h - 1;
		}

		@Override
		public void onDraw(Canvas canvas) {
			try {
				// The clamp margins roughly match the sprite size for each yMax bucket. In the
				// middle buckets a position past the test value is pulled back two pixels further;
				// for example, width 480 turns bugX 415 into 408.
				if (yMax >= 700) {
					if (bugX > (width - 145))
						bugX = width - 145;
					else if (bugX < 0)
						bugX = 0;
					if (bugY > (height - 145))
						bugY = height - 145;
					else if (bugY < 0)
						bugY = 0;
				} else if (yMax > 320) {
					if (bugX > (width - 70))
						bugX = width - 72;
					else if (bugX < 0)
						bugX = 0;
					if (bugY > (height - 70))
						bugY = height - 72;
					else if (bugY < 0)
						bugY = 0;
				} else if (yMax <= 240) {
					if (bugX > (width - 45))
						bugX = width - 47;
					else if (bugX < 0)
						bugX = 0;
					if (bugY > (height - 45))
						bugY = height - 47;
					else if (bugY < 0)
						bugY = 0;
				} else {
					if (bugX > (width - 52))
						bugX = width - 54;
					else if (bugX < 0)
						bugX = 0;
					if (bugY > (height - 52))
						bugY = height - 54;
					else if (bugY < 0)
						bugY = 0;
				}

				// The dead image is set by update() or update2() in the previous frame. Clearing
				// stopFlag here sends this same frame into the death handling below.
				if (bmBug == bmDead) {
					Log.e("STB : ", "deadimage : " + CommonFunctions.bugLife);
					stopFlag = false;
				} else if (Math.abs(roll) > Math.abs(pitch)) {
					if (roll < -5) {
						bugX += beetleSpeed1;
						if (roll < -10) {
							bugX += beetleSpeed2;
						}
						// Alternating two bitmaps by the parity of bugX gives a walking animation.
						if (bugX % 2 == 0)
							bmBug = bmRight;
						else
							bmBug = bmRight_face;
					} else if (roll > 5) {
						bugX -= beetleSpeed1;
						if (roll > 10) {
							bugX -= beetleSpeed2;
						}
						if (bugX % 2 == 0)
							bmBug = bmLeft;
						else
							bmBug = bmLeft_face;
					} else {
						bmBug = bmStand;
					}
				} else if (Math.abs(pitch) > Math.abs(roll)) {
					// Negative pitch moves the sprite up and positive pitch moves it down. Both
					// sides of each parity test pick the same bitmap.
					if (pitch < -5) {
						bugY -= beetleSpeed1;
						if (pitch < -10) {
							bugY -= beetleSpeed2;
						}
						if (bugX % 2 == 0)
							bmBug = bmStand;
						else
							bmBug = bmStand;
					} else if (pitch > 5) {
						bugY += beetleSpeed1;
						if (pitch > 10) {
							bugY += beetleSpeed2;
						}
						if (bugY % 2 == 0)
							bmBug = bmDown;
						else
							bmBug = bmDown;
					} else {
						bmBug = bmStand;
					}
				} else
					bmBug = bmStand;

				// While fewer than ten foods have been eaten, the frame places the food, draws,
				// rebuilds hit boxes, moves the balls and tests collisions.
				if (CommonFunctions.foodCount < 10) {
					// The margin keeps new food positions away from the right and bottom edges and
					// grows with the screen bucket.
					if (yMax <= 240) {
						drawFood(40);
					} else if (yMax > 320) {
						drawFood(60);
					} else
						drawFood(50);

					// The sprite is drawn after drawFood, so a relocated food shows in the same
					// frame as the sprite.
					canvas.drawBitmap(bmBug, bugX, bugY, paint);
					canvas.drawBitmap(bmFood, foodX, foodY, paint);

					// These rectangles use the ball centres from before update() moves them, and
					// update() tests collisions against them.
					ballBounds.set(ballX - ballRadius, ballY - ballRadius,
							ballX + ballRadius, ballY + ballRadius);
					if (CommonFunctions.Level == 3) {
						ballBounds2.set(ballX2 - ballRadius2, ballY2
								- ballRadius2, ballX2 + ballRadius2, ballY2
								+ ballRadius2);
					}

					// Each sprite hit box starts at its top-left and is shorter than the bitmap.
					// For example, the 321–699 bucket uses 70 x 30 pixels.
					if (yMax > 700) {
						bugBounds.set(bugX, bugY, bugX + 100, bugY + 60);
						foodBounds.set(foodX, foodY, foodX + 40, foodY + 40);
					} else if (yMax <= 240) {
						bugBounds.set(bugX, bugY, bugX + 35, bugY + 5);
						foodBounds.set(foodX, foodY, foodX + 20, foodY + 20);
					} else if (yMax > 320) {
						bugBounds.set(bugX, bugY, bugX + 70, bugY + 30);
						foodBounds.set(foodX, foodY, foodX + 23, foodY + 39);
					} else {
						bugBounds.set(bugX, bugY, bugX + 52, bugY + 12);
						foodBounds.set(foodX, foodY, foodX + 20, foodY + 30);
					}

					// At exactly seven foods the balls turn yellow, and touching one scores
					// instead of killing; at any other count they are black.
					if (flagdrawBall) {
						if (CommonFunctions.foodCount == 7) {
							ballPaint.setColor(Color.YELLOW);
							canvas.drawOval(ballBounds, ballPaint);

							if (CommonFunctions.Level == 3 && flagdrawBall2) {
								canvas.drawOval(ballBounds2, ballPaint);
							}
						} else {
							ballPaint.setColor(Color.BLACK);
							canvas.drawOval(ballBounds, ballPaint);

							if (CommonFunctions.Level == 3 && flagdrawBall2) {
								canvas.drawOval(ballBounds2, ballPaint);
							}
						}
					}
					// On level 3 this block draws the second ball whether or not the first ball is
					// still shown.
					if (flagdrawBall2) {
						if (CommonFunctions.Level == 3) {

							if (CommonFunctions.foodCount == 7) {
								ballPaint.setColor(Color.YELLOW);
								canvas.drawOval(ballBounds2, ballPaint);
							} else {
								ballPaint.setColor(Color.BLACK);
								canvas.drawOval(ballBounds2, ballPaint);
							}
						}
					}
					// update() handles the first ball and the food; update2() handles the second
					// ball only.
					update();
					if (CommonFunctions.Level == 3) {
						update2();
					}
				} else if (CommonFunctions.foodCount == 10) {
					// The round is over: its countdown must not end the game under the dialog.
					ctdTimer.cancel();

					// Levels 1 and 2 offer Continue to the next level; level 3 shows the final
					// dialog. Setting isPause ends the redraw loop.
					if (CommonFunctions.Level < 3) {

						System.gc();
						isPause = true;
						runOnUiThread(new Runnable() {
							public void run() {
								// stuff that updates ui

								LevelCompleteDialog();

							}
						});
					} else {

						System.gc();
						isPause = true;
						runOnUiThread(new Runnable() {
							public void run() {
								// stuff that updates ui

								Level3CompleteDialog();

							}
						});
					}
				}

				// The text paint is set up every frame, at 45-pixel text when height exceeds 700.
				paintTexts.setColor(Color.WHITE);

				if (height > 700) {
					paintTexts.setTextSize(45);
				} else {
					paintTexts.setTextSize(15);
				}

				// Invalidating from within onDraw schedules the next frame, which forms the game
				// loop. The loop stops while paused, after time runs out, or once the sprite is
				// dead.
				if (stopFlag) {
					if (!isPause && !timeUp)
						panel.invalidate();
				} else {
					ctdTimer.cancel();
					// Starting from two lives, the first two deaths open the lost-life dialog
					// (showing 2, then 1, pending) and the third opens game over.
					if (CommonFunctions.bugLife > 0) {
						System.gc();
						runOnUiThread(new Runnable() {
							public void run() {
								// stuff that updates ui

								LostLifeDialog();
							}
						});

					} else {
						isPause = true;
						runOnUiThread(new Runnable() {
							public void run() {
								// stuff that updates ui

								GameOverMessage(MainActivity.this);
							}
						});

					}
				}

				// Score, level and life count are laid out per yMax bucket against the full
				// display width.
				if (yMax > 700) {
					canvas.drawText("Score : " + CommonFunctions.Score, 23, 50,
							paintTexts);
					canvas.drawText("Level : " + CommonFunctions.Level,
							metrics.widthPixels / 2, 50, paintTexts);
					canvas.drawBitmap(bmLife, metrics.widthPixels - 150, 50,
							paintTexts);
					canvas.drawText("X " + CommonFunctions.bugLife,
							metrics.widthPixels - 100, 50, paintTexts);
				} else if (yMax > 320) {
					canvas.drawText("Score : " + CommonFunctions.Score, 23, 23,
							paintTexts);
					canvas.drawText("Level : " + CommonFunctions.Level,
							metrics.widthPixels / 2, 23, paintTexts);
					canvas.drawBitmap(bmLife, metrics.widthPixels - 100, 5,
							paintTexts);
					canvas.drawText("X " + CommonFunctions.bugLife,
							metrics.widthPixels - 60, 23, paintTexts);
				} else if (yMax <= 240) {
					canvas.drawText("Score : " + CommonFunctions.Score, 23, 23,
							paintTexts);
					canvas.drawText("Level : " + CommonFunctions.Level,
							metrics.widthPixels / 2, 23, paintTexts);
					canvas.drawBitmap(bmLife, metrics.widthPixels - 70, 5,
							paintTexts);
					canvas.drawText("X " + CommonFunctions.bugLife,
							metrics.widthPixels - 50, 23, paintTexts);
				} else {
					canvas.drawText("Score : " + CommonFunctions.Score, 23, 23,
							paintTexts);
					canvas.drawText("Level : " + CommonFunctions.Level,
							metrics.widthPixels / 2, 23, paintTexts);
					canvas.drawBitmap(bmLife, metrics.widthPixels - 100, 5,
							paintTexts);
					canvas.drawText("X " + CommonFunctions.bugLife,
							metrics.widthPixels - 70, 23, paintTexts);
				}
				Log.e("canvas", "canvas");

				// Shows the seconds left from the latest timer tick.
				canvas.drawText("" + CommonFunctions.timerValue / 1000, 100,
						100, paintTexts);

			} catch (Exception e) {
				// An exception skips the rest of the frame, including the invalidate call if it
				// had not yet been reached.
				e.printStackTrace();
			}
		}
	}

	// handles the device orientation input
	private SensorEventListener listener = new SensorEventListener() {
		// Stores the sensor's second value in roll and its third in pitch, cast to whole degrees;
		// onDraw reads them on its next frame.
		public void onSensorChanged(SensorEvent e) {
			if (e.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				roll = (int) e.values[1];
				pitch = (int) e.values[2];
			}
		}

		public void onAccuracyChanged(Sensor s, int accuracy) {
		}
	};

	/**
	 * Moves the food only after update() has cleared flagFood on a pickup; otherwise the position
	 * stays unchanged.
	 */
	private void drawFood(int margin) {
		Random r = new Random();

		if (!flagFood) {
			// The range is 0 to xMax - margin - 1. For example, xMax 479 and margin 60 give 0 to 418.
			// A non-positive bound throws, and the throw is caught in onDraw.
			foodX = r.nextInt(xMax - margin);
			foodY = r.nextInt(yMax - margin);
			// Setting the flag again keeps the food in place until the next pickup.
			flagFood = true;

			Log.e("STB : ", "bugBounds.intersect(foodBounds) " + foodX + " : "
					+ foodY);
		}
	}

	// handles movement of the ball
	private void update() {
		// Moves the centre, then reverses any axis that crossed the panel edge and snaps the ball
		// back inside. For example, with xMax 479 and radius 10, ballX 477 plus speed 5 gives 482;
		// its right edge 492 passes the edge, so the speed becomes -5 and ballX 469.
		ballX += ballSpeedX;
		ballY += ballSpeedY;
		if (ballX + ballRadius > xMax) {
			ballSpeedX = -ballSpeedX;
			ballX = xMax - ballRadius;
		} else if (ballX - ballRadius < xMin) {
			ballSpeedX = -ballSpeedX;
			ballX = xMin + ballRadius;
		}
		if (ballY + ballRadius > yMax) {
			ballSpeedY = -ballSpeedY;
			ballY = yMax - ballRadius;
		} else if (ballY - ballRadius < yMin) {
			ballSpeedY = -ballSpeedY;
			ballY = yMin + ballRadius;
		}

		// A hidden ball no longer collides. During the power-up the ball is eaten for 50 points;
		// otherwise the sprite turns dead and onDraw ends the round on the next frame.
		if (RectF.intersects(bugBounds, ballBounds)) {
			if (flagdrawBall) {
				if (CommonFunctions.foodCount == 7) {
					flagdrawBall = false;
					CommonFunctions.Score += 50;
				} else {
					isDead = true;
					bmBug = bmDead;
				}
			}
		}
		// Each overlap counts one pickup, because the next frame's drawFood moves the food before
		// testing again. The seventh pickup starts the power-up and the tenth ends the level.
		if (RectF.intersects(bugBounds, foodBounds)) {
			Log.e("STB : ", "bugBounds.intersect(foodBounds)");
			flagFood = false;
			CommonFunctions.foodCount += 1;
			CommonFunctions.Score += 10;
		}
	}

	/**
	 * Same bounce and collision rules as update() for the second ball, without the food check.
	 */
	private void update2() {
		ballX2 += ballSpeedX2;
		ballY2 += ballSpeedY2;
		if (ballX2 + ballRadius2 > xMax) {
			ballSpeedX2 = -ballSpeedX2;
			ballX2 = xMax - ballRadius2;
		} else if (ballX2 - ballRadius2 < xMin) {
			ballSpeedX2 = -ballSpeedX2;
			ballX2 = xMin + ballRadius2;
		}
		if (ballY2 + ballRadius2 > yMax) {
			ballSpeedY2 = -ballSpeedY2;
			ballY2 = yMax - ballRadius2;
		} else if (ballY2 - ballRadius2 < yMin) {
			ballSpeedY2 = -ballSpeedY2;
			ballY2 = yMin + ballRadius2;
		}

		if (RectF.intersects(bugBounds, ballBounds2)) {
			if (flagdrawBall2) {
				if (CommonFunctions.foodCount == 7) {
					flagdrawBall2 = false;
					CommonFunctions.Score += 50;
				} else {
					isDead = true;
					bmBug = bmDead;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			runOnUiThread(new Runnable() {
				public void run() {
					// stuff that updates ui
					ShowConfirmation();
				}
			});

		}
		return false;
	}

	/**
	 * Posted through the handler. Setting isPause stops the redraw loop after the current frame.
	 */
	public void ShowConfirmation() {
		handler.post(new Runnable() {
			public void run() {
				System.gc();
				isPause = true;

				dialog = new Dialog(MainActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alert_dialog);
				dialog.setCancelable(true);

				Button btn1 = (Button) dialog.findViewById(R.id.btn1);
				Button btn2 = (Button) dialog.findViewById(R.id.btn2);
				Button btn3 = (Button) dialog.findViewById(R.id.btn3);
				TextView txtTitle = (TextView) dialog
						.findViewById(R.id.txtPopupTitle);
				TextView txtMessage = (TextView) dialog
						.findViewById(R.id.txtAlertMessage);

				txtTitle.setText("  Alert !!");
				txtMessage.setText("Are you sure, you want to Exit Game?");
				btn1.setText("New Game");
				btn2.setText("Exit Game");
				btn3.setText("Continue");

				btn1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ctdTimer.cancel();

						// Difficulty "1" shows 50 seconds. Any other value shows 30 seconds. The
						// relaunched activity sets its round length from the stored difficulty.
						if (difficulty.equalsIgnoreCase("1")) {
							CommonFunctions.timerValue = 50000;
						} else {
							CommonFunctions.timerValue = 30000;
						}
						// New Game starts over at level 1 with two lives and no score.
						CommonFunctions.Level = 1;
						CommonFunctions.bugLife = 2;
						CommonFunctions.Score = 0;
						CommonFunctions.foodCount = 0;
						System.gc();
						// Relaunching with this activity's own intent builds fresh fields and a
						// new timer, while the statics just set carry over.
						Intent intent = getIntent();
						startActivity(intent);
						if (sound.equalsIgnoreCase("On"))
							mp.stop();
						finish();
						dialog.dismiss();
					}
				});

				btn2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						exitGame();
					}
				});

				// Continue relaunches without touching the statics, so level, score, lives and
				// food count carry into a fresh round with a full timer.
				btn3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						ctdTimer.cancel();
						if (sound.equalsIgnoreCase("On"))
							mp.stop();
						isPause = false;
						stopFlag = true;
						Intent i = getIntent();
						startActivity(i);
						finish();
						dialog.cancel();
					}
				});

				dialog.show();

			}

		});

	}

	/**
	 * The timer passes the stored base context here, while onDraw passes this activity. Only New
	 * Game and Exit are shown.
	 */
	private void GameOverMessage(final Context context) {
		handler.post(new Runnable() {
			public void run() {
				System.gc();
				isPause = true;

				dialog = new Dialog(context,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alert_dialog);
				dialog.setCancelable(true);

				Button btn1 = (Button) dialog.findViewById(R.id.btn1);
				Button btn2 = (Button) dialog.findViewById(R.id.btn2);
				Button btn3 = (Button) dialog.findViewById(R.id.btn3);
				TextView txtTitle = (TextView) dialog
						.findViewById(R.id.txtPopupTitle);
				TextView txtMessage = (TextView) dialog
						.findViewById(R.id.txtAlertMessage);

				txtTitle.setText("  Sorry !!");
				txtMessage.setText("!!! Game Over !!!");
				btn1.setText("New Game");
				btn2.setText("Exit Game");
				btn3.setText("Cancel");
				btn3.setVisibility(View.GONE);

				btn1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Resets the same way as New Game in the Back dialog before relaunching.
						ctdTimer.cancel();
						if (difficulty.equalsIgnoreCase("1")) {
							CommonFunctions.timerValue = 50000;
						} else {
							CommonFunctions.timerValue = 30000;
						}
						CommonFunctions.Level = 1;
						CommonFunctions.bugLife = 2;
						CommonFunctions.Score = 0;
						CommonFunctions.foodCount = 0;
						if (sound.equalsIgnoreCase("On"))
							mp.stop();
						Intent intent = getIntent();
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
				});

				btn2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						exitGame();
					}
				});

				btn3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				dialog.show();

			}

		});

	}

	/**
	 * Exit Game, from the Back dialog or Game Over: resets the counters for the next game and
	 * finishes without relaunching.
	 */
	private void exitGame() {
		ctdTimer.cancel();
		// Uses the round length set by this instance's onCreate.
		CommonFunctions.timerValue = roundLength;
		CommonFunctions.Level = 1;
		CommonFunctions.bugLife = 2;
		CommonFunctions.Score = 0;
		CommonFunctions.foodCount = 0;

		if (sound.equalsIgnoreCase("On"))
			mp.stop();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.e("STB : ", "onDestroy() called");
		// The player exists only when sound was "On" at creation, so it is stopped and released
		// only then.
		if (sound.equalsIgnoreCase("On")) {
			mp.stop();
			mp.release();
		}

		ctdTimer.cancel();
		// The sensor listener registered in onCreate is removed only here.
		mgr.unregisterListener(listener);
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.e("STB : ", "onStop() called");
		// Stops the music and the countdown while the activity is hidden; onRestart prepares the
		// player and restarts the timer.
		if (sound.equalsIgnoreCase("On"))
			mp.stop();

		ctdTimer.cancel();
	}

	/**
	 * Back from another app: onStop stopped the music and cancelled the timer. The player is
	 * prepared again for onResume's start, and a round still in play gets its timer back.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			if (sound.equalsIgnoreCase("On"))
				mp.prepare();
		} catch (Exception e) {
			Log.e("STB : ", "In media player : " + e.toString());
		}
		// The timer restarts only while the sprite is alive, no dialog has paused the round, and
		// time has not run out.
		if (stopFlag && !isPause && !timeUp)
			ctdTimer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the music whenever the activity leaves the foreground; onResume starts it again.
		if (sound.equalsIgnoreCase("On"))
			mp.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, on a player that is already playing.
		if (sound.equalsIgnoreCase("On"))
			mp.start();
	}

	/**
	 * Called on the UI thread from onDraw after the tenth pickup on levels 1 and 2. Only Continue
	 * is shown.
	 */
	private void LevelCompleteDialog() {

		dialog = new Dialog(MainActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(true);

		Button btn1 = (Button) dialog.findViewById(R.id.btn1);
		Button btn2 = (Button) dialog.findViewById(R.id.btn2);
		Button btn3 = (Button) dialog.findViewById(R.id.btn3);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtPopupTitle);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.txtAlertMessage);

		txtTitle.setText("  Congratulations !!");
		txtMessage.setText("You have successfully cleared Level - "
				+ CommonFunctions.Level + ".");
		btn1.setText("Continue");
		btn2.setText("Menu");
		btn3.setText("Exit");

		btn2.setVisibility(View.GONE);
		btn3.setVisibility(View.GONE);

		btn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Moves to the next level with a fresh food count and a full timer. Score and
				// lives carry over through the statics.
				isPause = false;
				ctdTimer.cancel();
				CommonFunctions.timerValue = roundLength;
				CommonFunctions.Level += 1;
				if (sound.equalsIgnoreCase("On"))
					mp.stop();
				CommonFunctions.foodCount = 0;

				Intent intent = getIntent();
				startActivity(intent);
				finish();
				dialog.cancel();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.gc();
				if (sound.equalsIgnoreCase("On"))
					mp.stop();
				Intent i = new Intent(MainActivity.this, MenuPage.class);
				startActivity(i);
				finish();

				dialog.cancel();
			}
		});

		btn3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Shown after the tenth pickup on level 3; only Exit is shown.
	 */
	private void Level3CompleteDialog() {

		dialog = new Dialog(MainActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(true);

		Button btn1 = (Button) dialog.findViewById(R.id.btn1);
		Button btn2 = (Button) dialog.findViewById(R.id.btn2);
		Button btn3 = (Button) dialog.findViewById(R.id.btn3);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtPopupTitle);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.txtAlertMessage);

		txtTitle.setText("  Congratulations !!");
		txtMessage.setText("You have successfully cleared Level - "
				+ CommonFunctions.Level + ".\nThe game is over.");
		btn1.setText("Exit");
		btn2.setText("Menu");
		btn3.setText("Exit");
		btn2.setVisibility(View.GONE);
		btn3.setVisibility(View.GONE);

		btn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isPause = false;
				ctdTimer.cancel();
				CommonFunctions.timerValue = roundLength;
				CommonFunctions.Level = 1;
				// This exit resets lives to 3, while the other resets use 2.
				CommonFunctions.bugLife = 3;
				CommonFunctions.Score = 0;
				CommonFunctions.foodCount = 0;
				if (sound.equalsIgnoreCase("On"))
					mp.stop();
				System.gc();
				// Finishes without relaunching, so the game closes.
				finish();

				dialog.cancel();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.gc();
				if (sound.equalsIgnoreCase("On"))
					mp.stop();
				Intent i = new Intent(MainActivity.this, MenuPage.class);
				startActivity(i);
				finish();

				dialog.cancel();
			}
		});

		btn3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Shown when the sprite dies with lives left. The message shows the count before the
	 * decrement, and only Continue is shown.
	 */
	private void LostLifeDialog() {

		dialog = new Dialog(MainActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		dialog.setCancelable(true);

		Button btn1 = (Button) dialog.findViewById(R.id.btn1);
		Button btn2 = (Button) dialog.findViewById(R.id.btn2);
		Button btn3 = (Button) dialog.findViewById(R.id.btn3);
		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtPopupTitle);
		TextView txtMessage = (TextView) dialog
				.findViewById(R.id.txtAlertMessage);

		txtTitle.setText("  Oops !!");
		txtMessage.setText("You lost a life. " + CommonFunctions.bugLife
				+ " Pending.");
		btn1.setText("Continue");
		btn2.setText("Restart Game");
		btn3.setText("Exit");
		btn2.setVisibility(View.GONE);
		btn3.setVisibility(View.GONE);

		btn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ctdTimer.cancel();
				// Each lost life costs 25 points, so the score can drop below zero. For example,
				// two lives and 10 points become one life and -15.
				CommonFunctions.Score -= 25;
				CommonFunctions.bugLife -= 1;
				isPause = false;
				stopFlag = true;
				bmBug = bmStand;
				if (sound.equalsIgnoreCase("On"))
					mp.stop();
				System.gc();
				// The relaunch keeps Level and foodCount, so the round resumes with the same
				// number of foods eaten, a centred sprite and a full timer.
				Intent i = getIntent();
				startActivity(i);
				finish();
				dialog.cancel();
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Restart Game resets only lives and score; level and food count stay as they are.
				CommonFunctions.bugLife = 2;
				CommonFunctions.Score = 0;
				System.gc();

				if (sound.equalsIgnoreCase("On"))
					mp.stop();
				Intent i = getIntent();
				startActivity(i);
				finish();
				dialog.dismiss();
			}
		});

		btn3.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				System.gc();
				if (sound.equalsIgnoreCase("On"))
					mp.stop();
				finish();

				dialog.cancel();
			}
		});

		dialog.show();
	}
}
