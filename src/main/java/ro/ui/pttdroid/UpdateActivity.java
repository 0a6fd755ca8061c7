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
	public int tva = 5;
	public Timer tv;
	public TextView ts2;
	public String sBaseUrl;
	public String sBaseUrl2;

	public UpdateActivity() {
	}

	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_update);

		Main.wakeLock2.acquire(30000);
		this.ts2 = ((TextView) findViewById(R.id.button));

		String s = "";
		try {
			s = HttpHelper.fetchTextBlocking(4000, "http://" + Main.hostName + "/status.txt");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// The fetch can raise an IOException without declaring it
			e.printStackTrace();
		}
		if (s.length() > 3) {
			Main.useFallbackServer = false;
		} else {
			Main.useFallbackServer = true;
		}

		if (Main.useFallbackServer == false) {
			this.sBaseUrl = ("https://" + Main.hostName);
			this.sBaseUrl2 = ("http://" + Main.hostName);
		} else {
			this.sBaseUrl = Main.fallbackHttpsUrl;
			this.sBaseUrl2 = Main.fallbackHttpUrl;
		}

		tv = new Timer();
		Main.isConnected = false;

		this.ts2.setText("Update in 5 secs");

		TimerTask ttask = new TimerTask() {

			@Override
			public void run() {
				Main.soundPlayer.play(R.raw.error);
				if (UpdateActivity.this.tva == 0) {
					UpdateActivity.this.Back(null);
				}

				UpdateActivity.this.tva -= 1;
			}
		};
		tv.schedule(ttask, 10, 1000);
	}

	@Override
	public final void onDestroy() {
		tv.cancel();
		Main.menuPending = true;
		super.onDestroy();
	}

	@Override
	public final void onBackPressed() {
		Main.menuPending = true;
		tv.cancel();
		finish();
	}

	public void Back(View view) {

		tv.cancel();

		if (Main.alternateKeyMode == true) {

			{
				UpdateDownloader downloadTask = new UpdateDownloader();
				downloadTask.context = getApplicationContext();

				if (Main.useHttp == true) {
					downloadTask.execute(sBaseUrl2 + "/broadnet.apk");
				} else {
					downloadTask.execute(sBaseUrl + "/broadnet.apk");
				}
			}

			finish();
			return;

		} else if (Main.updateMode == 0 && android.os.Build.VERSION.SDK_INT >= 28
				&& Main.fileSaveEnabled == false
				&& Main.isActive == false && Main.defaultToastText == false) {
			Main.lockMessage = "Update via browser";
			Main.displayLine2 = "Follow prompts to Install";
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

			String browserUpdate = "broadnet.apk";
			if (Main.inCall == true && Main.is895Model) {
				browserUpdate = "broadnet-895.apk";
			}
			if (Main.buttonsEnabled == true) {
				browserUpdate = "broadnet-med.apk";
			}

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
			Main.lockMessage = "Update via browser";
			Main.displayLine2 = "Follow prompts to Install";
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

			String browserUpdate = "broadnet-med.apk";

			if (Main.buttonsEnabled == false) {
				browserUpdate = "broadnet.apk";
			}
			if (Main.isActive == true && Main.defaultToastText == false && Main.hy380Flag == false) {
				browserUpdate = "broadnet-hyt.apk";
			}

			if (Main.isActive == true && Main.defaultToastText == true && Main.hy380Flag == false) {
				browserUpdate = "broadnet-qqt.apk";
			}

			if (Main.isActive == true && Main.defaultToastText == false && Main.hy380Flag == true) {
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

		Main.menuPending = true;
		if (Main.updating == false) {
			Main.updating = true;
			Main.soundPlayer.play(R.raw.pttoff);
			Main.soundPlayer.play(R.raw.error);
			Main.lockMessage = "Update";
			Main.displayLine2 = "Attempting update";
			Main.lockActive = true;
			Main.lockMessage = "Update";
			Main.displayLine2 = "Downloading.. Wait.";
			Main.lockActive = true;
			Main.lockMessage = "Update";
			Main.displayLine2 = "Follow prompts to Install";
			Main.lockActive = true;
			{
				UpdateDownloader downloadTask = new UpdateDownloader();
				downloadTask.context = getApplicationContext();

				if (Main.inPttLockMode == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet.apk");
					} else {
						downloadTask.execute(sBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				if (Main.inCall == true) {
					if (Main.is895Model) {
						if (Main.useHttp == true) {
							downloadTask.execute(sBaseUrl2 + "/broadnet-895.apk");
						} else {
							downloadTask.execute(sBaseUrl + "/broadnet-895.apk");
						}
					} else {
						if (Main.useHttp == true) {
							downloadTask.execute(sBaseUrl2 + "/broadnet.apk");
						} else {
							downloadTask.execute(sBaseUrl + "/broadnet.apk");
						}
					}
					finish();
					return;
				}
				if (Main.busyLock == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet.apk");
					} else {
						downloadTask.execute(sBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				if (Main.inEmergencyMode == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet.apk");
					} else {
						downloadTask.execute(sBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				if (Main.inSosMode == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet.apk");
					} else {
						downloadTask.execute(sBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				if (Main.fileSaveEnabled == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet.apk");
					} else {
						downloadTask.execute(sBaseUrl + "/broadnet.apk");
					}
					finish();
					return;
				}

				if (Main.bn890Flag == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet-p500.apk");
					} else {
						downloadTask.execute(sBaseUrl + "/broadnet-p500.apk");
					}
					finish();
					return;
				}
				if (Main.hy380Flag == true) {
					if (Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet-380.apk");
					} else {
						downloadTask.execute(sBaseUrl + "/broadnet-380.apk");
					}
				} else if (Main.qqtSetupPending == true) {
					Main.qqtSetupPending = false;
					downloadTask.execute(sBaseUrl + "/qqtsetup.apk");
				} else {

					if (Main.fileSaveEnabled == true && Main.useHttp == false) {
						downloadTask.execute(sBaseUrl + "/broadnet-bwv.apk");
					}

					if (Main.fileSaveEnabled == true && Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet-bwv.apk");
					}

					if ((Main.isActive == true) && (Main.defaultToastText == true) && Main.useHttp == false) {
						downloadTask.execute(sBaseUrl + "/broadnet-qqt.apk");
						finish();
						return;
					}
					if ((Main.isActive == true) && (Main.defaultToastText == true) && Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet-qqt.apk");
						finish();
						return;
					}

					if ((Main.buttonsEnabled == true) && Main.useHttp == false) {
						downloadTask.execute(sBaseUrl + "/broadnet-med.apk");
						finish();
						return;
					}
					if ((Main.buttonsEnabled == true) && Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet-med.apk");
						finish();
						return;
					}

					if (Main.meigKeyFlag == true) {
						if ((Main.defaultToastText == false) && Main.useHttp == false) {
							downloadTask.execute(sBaseUrl + "/broadnet-550.apk");
						}
						if ((Main.defaultToastText == false) && Main.useHttp == true) {
							downloadTask.execute(sBaseUrl2 + "/broadnet-550.apk");
						}
					} else {
						if ((Main.isActive == true) && (Main.defaultToastText == false) && Main.useHttp == false) {
							downloadTask.execute(sBaseUrl + "/broadnet-hyt.apk");
						}
						if ((Main.isActive == true) && (Main.defaultToastText == false) && Main.useHttp == true) {
							downloadTask.execute(sBaseUrl2 + "/broadnet-hyt.apk");
						}
					}

					if ((Main.fileSaveEnabled == false) && (Main.isActive == false) && (Main.defaultToastText == false) && (Main.buttonsEnabled == false) && (Main.meigKeyFlag == false) && Main.useHttp == false) {
						downloadTask.execute(sBaseUrl + "/broadnet.apk");
					}
					if ((Main.fileSaveEnabled == false) && (Main.isActive == false) && (Main.defaultToastText == false) && (Main.buttonsEnabled == false) && (Main.meigKeyFlag == false) && Main.useHttp == true) {
						downloadTask.execute(sBaseUrl2 + "/broadnet.apk");
					}
				}
			}
		}
		finish();
	}
}
