/*
 * Shows a five-second countdown, then picks an APK to fetch. It either hands the APK's URL to the
 * browser or passes it to UpdateDownloader for an in-app download. onCreate probes the main host's
 * status.txt over plain HTTP and sets Main.useFallbackServer, which decides whether httpsBaseUrl
 * and httpBaseUrl point at Main.hostName or at Main's fallback URLs. A Timer task ticks once a
 * second and calls Back when secondsLeft reaches zero; Back can also be called from the layout.
 * Back reads many static flags on Main to choose the file name and the scheme, publishes lock text
 * through Main's lock fields, and finishes the activity on every path that does not throw.
 */
package ro.ui.pttdroid;

import aacnet.eu.Broadnet.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.bluetooth.rx.HttpHelper;
import app.bluetooth.rx.UpdateDownloader;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateActivity extends Activity {
	/**
	 * Counts the ticks left before Back is triggered; it starts at 5 to match the "Update in 5
	 * secs" text.
	 */
	public int secondsLeft = 5;
	public Timer countdownTimer;
	public TextView updateText;
	/**
	 * Base URLs for the in-app download paths in Back, chosen once in onCreate from the
	 * reachability probe; the browser paths in Back build their URLs separately.
	 */
	public String httpsBaseUrl;
	public String httpBaseUrl;

	public UpdateActivity() {
	}

	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_update);

		// Acquires Main's shared screen wake lock with a 30 000 ms timeout, covering the
		// countdown.
		Main.screenWakeLock.acquire(30000);
		this.updateText = ((TextView) findViewById(R.id.button));

		// Stays empty if the fetch throws a checked exception, and the check below treats that as
		// an unreachable host.
		String s = "";
		try {
			s = HttpHelper.fetchTextBlocking(4000, "http://" + Main.hostName + "/status.txt");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// The fetch can raise an IOException without declaring it
			e.printStackTrace();
		}
		// Any reply longer than three characters counts as the main host being up; an empty or
		// short reply switches to Main's fallback URLs.
		if (s.length() > 3) {
			Main.useFallbackServer = false;
		} else {
			Main.useFallbackServer = true;
		}

		if (Main.useFallbackServer == false) {
			this.httpsBaseUrl = ("https://" + Main.hostName);
			this.httpBaseUrl = ("http://" + Main.hostName);
		} else {
			this.httpsBaseUrl = Main.fallbackHttpsUrl;
			this.httpBaseUrl = Main.fallbackHttpUrl;
		}

		countdownTimer = new Timer();
		Main.isConnected = false;

		this.updateText.setText("Update in 5 secs");

		// With a 10 ms delay and a 1000 ms period, the task runs at about 0 s, 1 s and so on up to
		// 5 s. The first five runs see secondsLeft go from 5 down to 1 and only decrement it; the
		// sixth sees 0 and calls Back. Each run also plays the error sound, so it sounds six
		// times. These runs happen on the Timer's own thread, not the main thread.
		TimerTask countdownTask = new TimerTask() {

			@Override
			public void run() {
				Main.soundPlayer.play(R.raw.error);
				if (UpdateActivity.this.secondsLeft == 0) {
					UpdateActivity.this.Back(null);
				}

				UpdateActivity.this.secondsLeft -= 1;
			}
		};
		countdownTimer.schedule(countdownTask, 10, 1000);
	}

	@Override
	public final void onDestroy() {
		// Cancels the countdown so that a destroyed activity is no longer driven into Back.
		countdownTimer.cancel();
		Main.menuPending = true;
		super.onDestroy();
	}

	@Override
	public final void onBackPressed() {
		Main.menuPending = true;
		countdownTimer.cancel();
		finish();
	}

	public void Back(View view) {

		// Stops further ticks; when Back is reached from the countdown, this cancels the timer
		// from inside its own running task.
		countdownTimer.cancel();

		// Alternate key mode skips every other check and downloads the plain broadnet.apk from the
		// base URL picked in onCreate.
		if (Main.alternateKeyMode == true) {

			{
				UpdateDownloader downloadTask = new UpdateDownloader();
				downloadTask.context = getApplicationContext();

				if (Main.useHttp == true) {
					downloadTask.execute(httpBaseUrl + "/broadnet.apk");
				} else {
					downloadTask.execute(httpsBaseUrl + "/broadnet.apk");
				}
			}

			finish();
			return;

		} else if (Main.updateMode == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
				&& Main.fileSaveEnabled == false
				&& Main.isActive == false && Main.defaultModel == false) {
			// This branch is reached for updateMode 0 on API 28 (P) or later, with
			// fileSaveEnabled, isActive and defaultModel all false; it opens the APK URL in the
			// browser instead of downloading it in the app.
			Main.lockMessage = "Update via browser";
			Main.lockTitle = "Follow prompts to Install";
			Main.lockActive = true;
			// The probe is repeated here over HTTPS, independent of the result onCreate stored in
			// Main.useFallbackServer, and only this reply decides the host below.
			String s = "";
			try {
				s = HttpHelper.fetchTextBlocking(3000, "https://" + Main.hostName + "/status.txt");
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				// The fetch can raise an IOException without declaring it
				e.printStackTrace();
			}

			// buttonsEnabled is checked last, so it wins: with inCall, is895Model and
			// buttonsEnabled all true, the file is broadnet-med.apk.
			String browserUpdate = "broadnet.apk";
			if (Main.inCall == true && Main.is895Model) {
				browserUpdate = "broadnet-895.apk";
			}
			if (Main.buttonsEnabled == true) {
				browserUpdate = "broadnet-med.apk";
			}

			// The scheme follows Main.useHttp and the host follows this branch's own probe. If
			// startActivity throws, the empty catch lets control fall out of this branch into the
			// in-app download below, which then uses the URLs chosen in onCreate.
			if (s.length() > 3) {
				try {
					if (Main.useHttp == false) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Main.hostName + "/" + browserUpdate)));
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + Main.hostName + "/" + browserUpdate)));
					}
					finish();
					return;
				} catch (Exception e) {
				}
			} else {
				try {
					if (Main.useHttp == false) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Main.fallbackHttpsUrl + "/" + browserUpdate)));
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Main.fallbackHttpUrl + "/" + browserUpdate)));
					}

					finish();
					return;
				} catch (Exception e) {
				}
			}
		} else if (Main.updateMode == 2) {
			// updateMode 2 always takes the browser route, whatever the API level.
			Main.lockMessage = "Update via browser";
			Main.lockTitle = "Follow prompts to Install";
			Main.lockActive = true;
			String s = "";
			try {
				s = HttpHelper.fetchTextBlocking(3000, "https://" + Main.hostName + "/status.txt");
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				// The fetch can raise an IOException without declaring it
				e.printStackTrace();
			}

			// Later assignments override earlier ones, so the checks run in rising priority and
			// inPttLockMode decides last. For example, buttonsEnabled and bn890Flag both true give
			// broadnet-p500.apk, but adding inSosMode turns the result back to broadnet.apk.
			String browserUpdate = "broadnet-med.apk";

			if (Main.buttonsEnabled == false) {
				browserUpdate = "broadnet.apk";
			}
			if (Main.isActive == true && Main.defaultModel == false && Main.hy380Flag == false) {
				browserUpdate = "broadnet-hyt.apk";
			}

			if (Main.isActive == true && Main.defaultModel == true && Main.hy380Flag == false) {
				browserUpdate = "broadnet-qqt.apk";
			}

			if (Main.isActive == true && Main.defaultModel == false && Main.hy380Flag == true) {
				browserUpdate = "broadnet-380.apk";
			}

			if (Main.fileSaveEnabled == true) {
				browserUpdate = "broadnet.apk";
			}
			if (Main.meigKeyFlag == true) {
				browserUpdate = "broadnet-550.apk";
			}
			if (Main.bn890Flag == true) {
				browserUpdate = "broadnet-p500.apk";
			}
			if (Main.inEmergencyMode == true) {
				browserUpdate = "broadnet.apk";
			}
			if (Main.inCall == true) {
				if (Main.is895Model) {
					browserUpdate = "broadnet-895.apk";
				} else {
					browserUpdate = "broadnet.apk";
				}
			}
			if (Main.busyLock == true) {
				browserUpdate = "broadnet.apk";
			}
			if (Main.inSosMode == true) {
				browserUpdate = "broadnet.apk";
			}
			if (Main.inPttLockMode == true) {
				browserUpdate = "broadnet.apk";
			}

			// The host choice and the fall-through on a failed startActivity work as in the
			// updateMode 0 branch.
			if (s.length() > 3) {
				try {
					if (Main.useHttp == false) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Main.hostName + "/" + browserUpdate)));
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + Main.hostName + "/" + browserUpdate)));
					}
					finish();
					return;
				} catch (Exception e) {
				}
			} else {
				try {
					if (Main.useHttp == false) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Main.fallbackHttpsUrl + "/" + browserUpdate)));
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Main.fallbackHttpUrl + "/" + browserUpdate)));
					}

					finish();
					return;
				} catch (Exception e) {
				}
			}
		}

		// Every path that did not return above reaches here, including both browser branches when
		// startActivity failed.
		Main.menuPending = true;
		// Main.updating blocks a second download; if it is already set, the activity only
		// finishes.
		if (Main.updating == false) {
			Main.updating = true;
			Main.soundPlayer.play(R.raw.pttoff);
			Main.soundPlayer.play(R.raw.error);
			// These are plain field writes, so after the block the lock fields hold the last
			// group, "Follow prompts to Install".
			Main.lockMessage = "Update";
			Main.lockTitle = "Attempting update";
			Main.lockActive = true;
			Main.lockMessage = "Update";
			Main.lockTitle = "Downloading.. Wait.";
			Main.lockActive = true;
			Main.lockMessage = "Update";
			Main.lockTitle = "Follow prompts to Install";
			Main.lockActive = true;
			{
				// One task serves every path, and each path reaches at most one execute call on
				// it. The early returns keep the paths apart, and within the final block the
				// useHttp and isActive conditions are mutually exclusive.
				UpdateDownloader downloadTask = new UpdateDownloader();
				downloadTask.context = getApplicationContext();

				// These checks run in priority order, and each returns after its download.
				// inPttLockMode, inCall, busyLock, inEmergencyMode, inSosMode and fileSaveEnabled
				// all fetch broadnet.apk, except that inCall on an 895 model fetches
				// broadnet-895.apk.
				if (Main.inPttLockMode == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet.apk");
					} else {
						downloadTask.execute(httpsBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				if (Main.inCall == true) {
					if (Main.is895Model) {
						if (Main.useHttp == true) {
							downloadTask.execute(httpBaseUrl + "/broadnet-895.apk");
						} else {
							downloadTask.execute(httpsBaseUrl + "/broadnet-895.apk");
						}
					} else {
						if (Main.useHttp == true) {
							downloadTask.execute(httpBaseUrl + "/broadnet.apk");
						} else {
							downloadTask.execute(httpsBaseUrl + "/broadnet.apk");
						}
					}
					finish();
					return;
				}
				if (Main.busyLock == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet.apk");
					} else {
						downloadTask.execute(httpsBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				if (Main.inEmergencyMode == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet.apk");
					} else {
						downloadTask.execute(httpsBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				if (Main.inSosMode == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet.apk");
					} else {
						downloadTask.execute(httpsBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				if (Main.fileSaveEnabled == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet.apk");
					} else {
						downloadTask.execute(httpsBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				// bn890Flag is checked after all of those and fetches broadnet-p500.apk.
				if (Main.bn890Flag == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet-p500.apk");
					} else {
						downloadTask.execute(httpsBaseUrl + "/broadnet-p500.apk");
					}
					finish();
					return;
				}
				// The hy380Flag and qqtSetupPending branches do not return early; control goes on
				// to the finish call at the end of the method.
				if (Main.hy380Flag == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet-380.apk");
					} else {
						downloadTask.execute(httpsBaseUrl + "/broadnet-380.apk");
					}
				} else if (Main.qqtSetupPending == true) {
					Main.qqtSetupPending = false;
					// qqtSetupPending is cleared before the fetch so the setup file is requested
					// once, and it always uses the HTTPS base whatever Main.useHttp says.
					downloadTask.execute(httpsBaseUrl + "/qqtsetup.apk");
				} else {

					if (Main.fileSaveEnabled == true && Main.useHttp == false) {
						downloadTask.execute(httpsBaseUrl + "/broadnet-bwv.apk");
					}

					if (Main.fileSaveEnabled == true && Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet-bwv.apk");
					}

					// isActive with defaultModel picks broadnet-qqt.apk and takes precedence over
					// buttonsEnabled, which picks broadnet-med.apk next.
					if ((Main.isActive == true) && (Main.defaultModel == true) && Main.useHttp == false) {
						downloadTask.execute(httpsBaseUrl + "/broadnet-qqt.apk");
						finish();
						return;
					}
					if ((Main.isActive == true) && (Main.defaultModel == true) && Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet-qqt.apk");
						finish();
						return;
					}

					if ((Main.buttonsEnabled == true) && Main.useHttp == false) {
						downloadTask.execute(httpsBaseUrl + "/broadnet-med.apk");
						finish();
						return;
					}
					if ((Main.buttonsEnabled == true) && Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet-med.apk");
						finish();
						return;
					}

					// With meigKeyFlag set, broadnet-550.apk is fetched only when defaultModel is
					// false; without that flag, an active non-default model gets broadnet-hyt.apk.
					if (Main.meigKeyFlag == true) {
						if ((Main.defaultModel == false) && Main.useHttp == false) {
							downloadTask.execute(httpsBaseUrl + "/broadnet-550.apk");
						}
						if ((Main.defaultModel == false) && Main.useHttp == true) {
							downloadTask.execute(httpBaseUrl + "/broadnet-550.apk");
						}
					} else {
						if ((Main.isActive == true) && (Main.defaultModel == false) && Main.useHttp == false) {
							downloadTask.execute(httpsBaseUrl + "/broadnet-hyt.apk");
						}
						if ((Main.isActive == true) && (Main.defaultModel == false) && Main.useHttp == true) {
							downloadTask.execute(httpBaseUrl + "/broadnet-hyt.apk");
						}
					}

					// The plain broadnet.apk is the default only when fileSaveEnabled, isActive,
					// defaultModel, buttonsEnabled and meigKeyFlag are all false. The isActive and
					// meigKeyFlag tests keep it from running after a hyt or 550 download.
					if ((Main.fileSaveEnabled == false) && (Main.isActive == false) && (Main.defaultModel == false) && (Main.buttonsEnabled == false) && (Main.meigKeyFlag == false) && Main.useHttp == false) {
						downloadTask.execute(httpsBaseUrl + "/broadnet.apk");
					}
					if ((Main.fileSaveEnabled == false) && (Main.isActive == false) && (Main.defaultModel == false) && (Main.buttonsEnabled == false) && (Main.meigKeyFlag == false) && Main.useHttp == true) {
						downloadTask.execute(httpBaseUrl + "/broadnet.apk");
					}
				}
			}
		}
		finish();
	}
}
