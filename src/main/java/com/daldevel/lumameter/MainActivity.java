/*
 * Runs a single-screen light meter: ambient-light sensor events are scaled by a calibration
 * factor, throttled into a rolling sample list and shown on a log-scale dial, a line chart and a
 * Min/Avg/Max line. All on-screen content is rebuilt from scratch by build(), which reads the
 * mutable fields (tab, surveyMode, fc, place, preparing) and ends by calling syncSensor() so
 * sensor registration always matches the visible screen. Saved readings live in a JSONArray kept
 * in SharedPreferences under "records"; the History tab edits them and exports them to CSV through
 * the system document picker. A preparation dialog, the guide accordions and settings switches
 * also write preferences and then call build() again.
 */
package com.daldevel.lumameter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Receives light events itself as the SensorEventListener; Space Survey mode hands its area over
 * to a SurveyController whose sensor use is paused and resumed from syncSensor().
 */
public class MainActivity extends Activity implements SensorEventListener {
 /**
  * Fixed ARGB palette shared by every view builder and by the Dial and Chart drawing code.
  */
 static final int BG=0xff000000, CARD=0xff121b29, INK=0xfff4f7fb, MUTED=0xffa5b2c4, ACCENT=0xfff47a30, SOFT=0xff243247;
 /**
  * Lux per foot-candle; foot-candle values are always derived by dividing stored lux by this, e.g.
  * 538.2 lx / 10.76391 = 50.0 fc.
  */
 static final double LUX_PER_FC=10.76391;
 /**
  * regularFont and boldFont are loaded lazily on the first text() call; boldFont is only valid
  * after that first call.
  */
 SensorManager manager; Sensor sensor; SharedPreferences prefs; Typeface regularFont, boldFont;
 /**
  * These views belong to the Measure screen and are reassigned on each build; update() checks
  * valueText for null before touching any of them.
  */
 TextView valueText, secondaryText, guideText, statusText, statsText, pauseButton;
 /**
  * body is the scrolling column that card() and heading() append to; it is recreated by every
  * non-survey build().
  */
 LinearLayout body, nav, root; Dial dial; Chart chart;
 /**
  * The only open detail panel of a guide accordion, or null when every accordion is collapsed.
  */
 LinearLayout expandedGuidePanel;
 /**
  * transitionDirection is +1 or -1 for one build() after a mode switch, then reset to 0 so later
  * rebuilds do not animate.
  */
 boolean surveyMode=false; int transitionDirection=0;
 /**
  * Created on first entry into Space Survey mode and reused across rebuilds; set back to null when
  * all data is deleted, so a fresh one is made next time.
  */
 SurveyController surveyController;
 /**
  * Swipe-gesture state for dispatchTouchEvent: the down position, whether a horizontal swipe has
  * been recognized, and whether the gesture began inside a focused text field.
  */
 float swipeX, swipeY; boolean swiping=false, ignoreSwipe=false;
 /**
  * Index-aligned with lows and highs below; place indexes all three.
  */
 final String[] places={"Reading & study","Office & desk","Living room","Kitchen counter","Bedroom","Hallway & stairs","Makeup & mirror","Indoor plants"};
 /**
  * Target ranges in lux for each entry of places, e.g. index 2 is 100–300 lx; the guide text
  * compares the calibrated reading against these.
  */
 final int[] lows={300,300,100,300,30,50,300,1000}, highs={750,500,300,750,100,150,750,3000};
 /**
  * min starts at Float.MAX_VALUE so the first accepted sample always replaces it; count doubles as
  * the "any stats yet" flag; samples holds at most 120 values; pendingExport keeps CSV text
  * between export() and onActivityResult().
  */
 boolean paused=false,fc=false,hasReading=false,foreground=false; int tab=0,place=0; float raw=0,current=0,factor=1; double total=0; int count=0; float min=Float.MAX_VALUE,max=0; long lastSample=0; final ArrayList<Float> samples=new ArrayList<>(); JSONArray records=new JSONArray(); String pendingExport; boolean preparing=true; long sampleInterval=500; int guideCategory=0, spaceGroup=0;

 /**
  * Instance-state values (survey mode, tab, preparing) win over preferences when the activity is
  * being recreated, so a rotation does not show the preparation tips again.
  */
 @Override public void onCreate(Bundle s){super.onCreate(s);
  prefs=getSharedPreferences("luma",MODE_PRIVATE);
  if(s!=null){surveyMode=s.getBoolean("surveyMode",false); tab=s.getInt("tab",0);}
  // With no saved state, the tips dialog shows on launch unless the "showPreparation" preference
  // was switched off; the stored interval, factor, unit and target are then restored.
  preparing=s!=null?s.getBoolean("preparing",false):prefs.getBoolean("showPreparation",true); sampleInterval=prefs.getLong("sampleInterval",500); factor=prefs.getFloat("factor",1); fc=prefs.getBoolean("fc",false); place=prefs.getInt("place",0);
  // An unparsable stored string leaves records as the empty array set in its declaration.
  try{records=new JSONArray(prefs.getString("records","[]"));}
  catch(Exception ignored){}
  // sensor is null on devices without a light sensor; togglePause, syncSensor, update and the
  // settings card all check for that.
  manager=(SensorManager)getSystemService(SENSOR_SERVICE); sensor=manager.getDefaultSensor(Sensor.TYPE_LIGHT);
  // build() must run before showPreparation(), because the dialog's dismiss handler rebuilds over
  // the existing root.
  getWindow().setStatusBarColor(BG); getWindow().setNavigationBarColor(BG); build(); if(preparing) showPreparation();}
 /**
  * foreground must be set before syncSensor(), which only registers while the activity is visible.
  */
 @Override protected void onResume(){super.onResume(); foreground=true; applyScreen(); syncSensor();}
 /**
  * Listening stops whenever the activity leaves the foreground; onResume re-registers through
  * syncSensor().
  */
 @Override protected void onPause(){super.onPause(); foreground=false; manager.unregisterListener(this); if(surveyController!=null)surveyController.pause();}
 public void onAccuracyChanged(Sensor sensor,int accuracy){}
 /**
  * raw is recorded on every event, but the display changes only in live Spot Meter mode. A sample
  * enters the stats only when sampleInterval has passed since the last one, e.g. with 500 ms and
  * events every 200 ms roughly every third event counts. lastSample starts at 0, so the first
  * event always counts. The list drops its oldest entry past 120, and the negative calibrated
  * values are clamped to 0.
  */
 public void onSensorChanged(SensorEvent e){raw=e.values[0]; if(preparing||tab!=0||surveyMode||paused)return; current=Math.max(0,raw*factor); hasReading=true; long now=SystemClock.elapsedRealtime(); if(now-lastSample>=sampleInterval){lastSample=now; min=Math.min(min,current); max=Math.max(max,current); total+=current; count++; samples.add(current); if(samples.size()>120)samples.remove(0);} update();}
 /**
  * Converts dp to pixels with rounding, e.g. 56 dp at density 2.75 gives (int)(154+0.5)=154 px.
  */
 int dp(float v){return (int)(v*getResources().getDisplayMetrics().density+.5f);}
 TextView text(String s,int size,int color){ if(regularFont==null){ regularFont=getResources().getFont(R.font.pretendard_regular); boldFont=getResources().getFont(R.font.pretendard_bold);} TextView v=new TextView(this);v.setTypeface(regularFont);v.setText(s);v.setTextSize(size);v.setTextColor(color);v.setPadding(0,dp(4),0,dp(4));return v;}
 GradientDrawable shape(int color, int radius){GradientDrawable d=new GradientDrawable();d.setColor(color);d.setCornerRadius(dp(radius));return d;}
 LinearLayout column(){LinearLayout l=new LinearLayout(this);l.setOrientation(LinearLayout.VERTICAL);return l;}
 /**
  * Appends itself to body as a side effect, so body must be the current screen's column before any
  * card() call.
  */
 LinearLayout card(){LinearLayout l=column();l.setPadding(dp(20),dp(16),dp(20),dp(16));l.setBackground(shape(CARD,24));LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);p.bottomMargin=dp(14);body.addView(l,p);return l;}
 /**
  * Each button gets its own MATCH_PARENT params; callers that pass other params to addView replace
  * them.
  */
 TextView button(String s,Runnable r){TextView b=text(s,15,Color.WHITE);b.setGravity(Gravity.CENTER);b.setTypeface(boldFont);b.setMinHeight(dp(48));b.setPadding(dp(12),dp(14),dp(12),dp(14));b.setBackground(shape(ACCENT,18));LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);p.topMargin=dp(8);p.bottomMargin=dp(12);b.setLayoutParams(p);b.setOnClickListener(v->r.run());return b;}
 void heading(LinearLayout l,String a,String b){TextView h=text(a,23,INK);h.setTypeface(boldFont);l.addView(h);l.addView(text(b,13,MUTED));}
 void build(){root=column();root.setBackgroundColor(BG);root.setPadding(dp(20),0,dp(20),0);setContentView(root);
  // Pads the root by the system-bar insets using the API 30 Insets call when available and the
  // older inset getters otherwise; the horizontal 20 dp padding is reapplied each time.
  root.setOnApplyWindowInsetsListener((view,insets)->{if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){Insets bars=insets.getInsets(WindowInsets.Type.systemBars());root.setPadding(dp(20),bars.top,dp(20),bars.bottom);}else{root.setPadding(dp(20),insets.getSystemWindowInsetTop(),dp(20),insets.getSystemWindowInsetBottom());}return insets;});root.requestApplyInsets(); LinearLayout header=new LinearLayout(this);header.setGravity(Gravity.CENTER_VERTICAL); TextView title=text("BRIGHTFIELD TOOLS",18,ACCENT); title.setTypeface(boldFont); header.addView(title,new LinearLayout.LayoutParams(0,dp(64),1)); header.addView(text("LIGHT METER",12,MUTED)); root.addView(header);
  // The Spot/Space mode switch row exists only on the Measure tab.
  if(tab==0){
   LinearLayout modes=new LinearLayout(this); String[] names={"Spot Meter","Space Survey"};
   for(int index=0;index<names.length;index++){
    final boolean space=index==1; TextView mode=button(names[index],()->switchMode(space));
    // The chip for the current mode is drawn in the accent colour, the other in the muted style.
    mode.setTextColor(surveyMode==space?Color.WHITE:MUTED); mode.setBackground(shape(surveyMode==space?ACCENT:SOFT,16));
    LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0,dp(48),1);p.setMargins(dp(3),0,dp(3),dp(12));modes.addView(mode,p);
   }
   root.addView(modes);
  }
  final ViewGroup view;
  // A View can have only one parent, so the reused survey root is detached from the previous,
  // discarded root before being added to the new one.
  if(tab==0&&surveyMode){ if(surveyController==null) surveyController=new SurveyController(this); ViewGroup surveyRoot=surveyController.root; if(surveyRoot.getParent()!=null)((ViewGroup)surveyRoot.getParent()).removeView(surveyRoot); root.addView(surveyRoot,new LinearLayout.LayoutParams(MATCH_PARENT,0,1)); view=surveyRoot; }
  else{ ScrollView scroll=new ScrollView(this); view=scroll; scroll.setFillViewport(true); scroll.setClipToPadding(false); body=column(); scroll.addView(body); root.addView(scroll,new LinearLayout.LayoutParams(MATCH_PARENT,0,1)); }
  nav=new LinearLayout(this); nav.setPadding(0,dp(8),0,dp(8)); String[] tabs={"Measure","History","Guide","Settings"};
  // Tab changes are refused while the survey controller reports a capture in progress; otherwise
  // the whole screen is rebuilt for the new tab.
  for(int index=0;index<tabs.length;index++){final int n=index; TextView b=button(tabs[index],()->{if(captureLocked()){toast("Finish or cancel the capture first.");return;}tab=n;build();}); b.setTextSize(12); b.setTextColor(tab==index?ACCENT:MUTED); b.setBackground(shape(tab==index?SOFT:BG,16)); nav.addView(b,new LinearLayout.LayoutParams(0,dp(48),1));}
  // syncSensor() runs after the content is built so listener registration follows the new tab and
  // mode.
  root.addView(nav); if(tab==0){if(!surveyMode)measurement();}else if(tab==1)history(); else if(tab==2)guide(); else settings(); syncSensor();
  // The incoming content starts 60 dp to the side (to the right when entering survey mode) at 40%
  // opacity and slides into place over 220 ms.
  if(transitionDirection!=0){view.setTranslationX(transitionDirection*dp(60));view.setAlpha(.4f);view.animate().translationX(0).alpha(1).setDuration(220).start();transitionDirection=0;}
  // The survey controller is notified only after its view is attached and the sensor state has
  // been synced.
  if(tab==0&&surveyMode)surveyController.onEntered();
 }
 /**
  * Takes lux and prints it in the current unit: foot-candles with one decimal, lux with none, both
  * with grouping, e.g. 12345 lx prints "12,345" and in fc mode 538.2 lx prints "50.0".
  */
 String fmt(double lux){return String.format(Locale.US,fc?"%,.1f":"%,.0f",fc?lux/LUX_PER_FC:lux);}
 String unit(){return fc?"FC":"LUX";}
 /**
  * Builds the Measure screen and assigns the fields that update() writes into; tapping the
  * secondary line flips the unit, saves it and rebuilds.
  */
 void measurement(){heading(body,"Your light, measured.","Keep the light sensor near the top of your phone uncovered."); LinearLayout c=card(); statusText=text("Connecting to sensor",12,MUTED); statusText.setGravity(Gravity.CENTER); c.addView(statusText); dial=new Dial(this); dial.setContentDescription("Current illuminance on a logarithmic scale in lux. Tap to pause or resume."); c.addView(dial,new LinearLayout.LayoutParams(MATCH_PARENT,dp(175))); dial.setOnClickListener(v->togglePause()); TextView scale=text("LOG SCALE · LUX",10,MUTED); scale.setGravity(Gravity.CENTER); c.addView(scale); valueText=text("—",60,INK); valueText.setTypeface(boldFont); valueText.setGravity(Gravity.CENTER); c.addView(valueText); secondaryText=text("",14,MUTED); secondaryText.setGravity(Gravity.CENTER); c.addView(secondaryText); secondaryText.setMinHeight(dp(48)); secondaryText.setContentDescription("Current unit and equivalent reading. Tap to switch Lux and foot-candles."); secondaryText.setOnClickListener(v->{fc=!fc;prefs.edit().putBoolean("fc",fc).apply();build();});
  LinearLayout units=new LinearLayout(this); String[] unitNames={"Lux (lx)","FC (foot-candles)"};
  // The chip whose unit matches the current fc flag is highlighted; tapping either one stores that
  // unit and rebuilds.
  for(int index=0;index<unitNames.length;index++){String name=unitNames[index]; final boolean useFc=name.startsWith("FC"); TextView chip=button(name,()->{fc=useFc;prefs.edit().putBoolean("fc",fc).apply();build();}); chip.setTextSize(12); chip.setTextColor(fc==useFc?Color.WHITE:MUTED); chip.setBackground(shape(fc==useFc?ACCENT:SOFT,14)); LinearLayout.LayoutParams cp=new LinearLayout.LayoutParams(0,WRAP_CONTENT,1); cp.setMargins(dp(3),0,dp(3),0); units.addView(chip,cp);} c.addView(units);
  statsText=text("",14,INK); statsText.setGravity(Gravity.CENTER); statsText.setPadding(0,dp(18),0,dp(10)); c.addView(statsText); LinearLayout actions=new LinearLayout(this); pauseButton=button("Ⅱ  Pause",()->togglePause()); actions.addView(pauseButton,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1)); TextView save=button("＋  Save",()->saveRecord()); LinearLayout.LayoutParams ap=new LinearLayout.LayoutParams(0,WRAP_CONTENT,1); ap.leftMargin=dp(8); actions.addView(save,ap); c.addView(actions);
  LinearLayout g=card(); LinearLayout row=new LinearLayout(this); TextView label=text("Light target",14,INK); label.setTypeface(boldFont); row.addView(label,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1)); TextView choose=text(places[place]+"  ▾",13,MUTED); choose.setOnClickListener(v->choosePlace()); row.addView(choose); g.addView(row); guideText=text("",17,INK); g.addView(guideText); g.addView(text("General guidance for everyday spaces.",11,MUTED));
  // Reset clears the session statistics and chart samples but not the current reading or pause
  // state. The final update() fills the new views at once instead of waiting for the next sensor
  // event.
  LinearLayout graph=card(); graph.addView(text("Recent readings",15,INK)); chart=new Chart(this); graph.addView(chart,new LinearLayout.LayoutParams(MATCH_PARENT,dp(100))); body.addView(button("↻  Reset session",()->{reset();update();})); update();}
 /**
  * togglePause does nothing until a reading exists. reset() zeroes lastSample so the next event is
  * sampled immediately. update() shows the other unit on the secondary line, and the target hint
  * compares lux against the range. Example: target 300–750 lx with a current reading of 200 gives
  * "add 100 LUX".
  */
 void togglePause(){if(sensor==null||!hasReading)return;paused=!paused;update();} void reset(){samples.clear();count=0;total=0;min=Float.MAX_VALUE;max=0;lastSample=0;} void update(){ if(tab!=0||surveyMode||valueText==null)return; valueText.setText(hasReading?fmt(current):"—"); secondaryText.setText(unit()+"  ·  "+(hasReading?(fc?String.format(Locale.US,"%,.0f Lux",current):String.format(Locale.US,"%,.1f FC",current/LUX_PER_FC)):"No reading yet")); statusText.setText(sensor==null?"●  No light sensor on this device":paused?"●  Reading paused":hasReading?"●  Measuring live":"●  Waiting for sensor"); pauseButton.setText(paused?"▶  Resume":"Ⅱ  Pause"); statsText.setText("Min  "+(count>0?fmt(min):"—")+"     Avg  "+(count>0?fmt(total/count):"—")+"     Max  "+(count>0?fmt(max):"—")); guideText.setText(!hasReading?"Your light level will appear here.":current<lows[place]?"A little dim · add "+fmt(lows[place]-current)+" "+unit():current>highs[place]?"On the bright side. Check for glare.":"Within your target range."); dial.invalidate(); chart.invalidate();}
 /**
  * saveRecord copies the reading, stats and target when the dialog opens, so readings arriving
  * while the note is typed do not change what gets stored. With no stats yet, min, max and average
  * all fall back to the current value.
  */
 void choosePlace(){new AlertDialog.Builder(this).setTitle("Choose your space").setSingleChoiceItems(places,place,(d,n)->{place=n;prefs.edit().putInt("place",n).apply();d.dismiss();build();}).setNegativeButton("Close",null).show();} void saveRecord(){if(!hasReading){toast("Wait for a sensor reading before saving.");return;} final float saved=current,savedMin=count>0?min:current,savedMax=count>0?max:current; final double savedAvg=count>0?total/count:current; final int savedPlace=place; EditText input=new EditText(this); input.setHint("e.g. Desk by the window, 3 pm"); new AlertDialog.Builder(this).setTitle("Save this reading").setView(input).setPositiveButton("Save",(d,w)->{try{JSONObject r=new JSONObject();r.put("time",System.currentTimeMillis());r.put("lux",saved);r.put("min",savedMin);r.put("max",savedMax);r.put("avg",savedAvg);r.put("place",places[savedPlace]);r.put("note",input.getText().toString());records.put(r);persist();toast("Reading saved.");}catch(Exception error){toast("Could not save this reading.");}}).setNegativeButton("Cancel",null).show();}
 /**
  * Rewrites the whole array as one preference string on every change.
  */
 void persist(){prefs.edit().putString("records",records.toString()).apply();}
 /**
  * Lists records newest first by walking the array backwards. Each card's edit and delete actions
  * capture that record's array index, and every button after the first gets an 8 dp left margin.
  */
 void history(){heading(body,"Your light journal",records.length()+" readings saved on this device."); if(records.length()>0){body.addView(button("↓  Export CSV",()->export()));}else{LinearLayout empty=card();heading(empty,"A fresh start","Tap Save on the Meter tab to start your journal.");} for(int index=records.length()-1;index>=0;index--){final int i=index;JSONObject r=records.optJSONObject(i);if(r==null)continue;LinearLayout c=card();c.addView(text(new SimpleDateFormat("MMM d, yyyy  HH:mm",Locale.US).format(new Date(r.optLong("time"))),12,MUTED));TextView value=text(fmt(r.optDouble("lux"))+" "+unit(),30,INK);value.setTypeface(boldFont);c.addView(value);c.addView(text(r.optString("place")+" · "+r.optString("note"),14,INK));c.addView(text("Min "+fmt(r.optDouble("min"))+" / Avg "+fmt(r.optDouble("avg"))+" / Max "+fmt(r.optDouble("max"))+" "+unit(),12,MUTED));LinearLayout row=new LinearLayout(this);row.addView(button("Edit note",()->editNote(i)),new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));row.addView(button("Delete",()->new AlertDialog.Builder(this).setTitle("Delete this reading?").setPositiveButton("Delete",(d,w)->{records.remove(i);persist();build();}).setNegativeButton("Cancel",null).show()),new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));for(int j=0;j<row.getChildCount();j++){LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)row.getChildAt(j).getLayoutParams();if(j>0)p.leftMargin=dp(8);row.getChildAt(j).setLayoutParams(p);}c.addView(row);}}
 /**
  * Edits the record object in place and then persists and rebuilds the full array.
  */
 void editNote(int i){JSONObject r=records.optJSONObject(i);EditText input=new EditText(this);input.setText(r.optString("note"));new AlertDialog.Builder(this).setTitle("Edit note").setView(input).setPositiveButton("Save",(d,w)->{try{r.put("note",input.getText().toString());persist();build();}catch(Exception error){}}).setNegativeButton("Cancel",null).show();}
/**
 * Cells starting with =, +, - or @ get a leading apostrophe so spreadsheets show them as text;
 * quotes are doubled and the cell is wrapped in quotes, e.g. =A1 becomes "'=A1" and a"b becomes
 * "a""b".
 */
String csvCell(String s){ String v=s.matches("^[=+@\\-].*")?"'"+s:s; return "\""+v.replace("\"","\"\"")+"\""; }
/**
 * The CSV starts with a byte-order mark and uses CRLF line ends. Text cells go through csvCell,
 * numeric lux cells are written raw, and foot-candle columns are derived by division. The text
 * waits in pendingExport until the document picker returns. The result handler writes it as UTF-8
 * only for a matching, successful result with a destination, then clears pendingExport in every
 * case.
 */
void export(){ StringBuilder b=new StringBuilder("\ufeffDate (local time),Space,Illuminance (lx),Min (lx),Average (lx),Max (lx),Illuminance (fc),Min (fc),Average (fc),Max (fc),Note\r\n"); for(int i=0;i<records.length();i++){ JSONObject r=records.optJSONObject(i); b.append(csvCell(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).format(new Date(r.optLong("time"))))).append(',').append(csvCell(r.optString("place"))).append(',').append(r.optDouble("lux")).append(',').append(r.optDouble("min")).append(',').append(r.optDouble("avg")).append(',').append(r.optDouble("max")).append(',').append(r.optDouble("lux")/LUX_PER_FC).append(',').append(r.optDouble("min")/LUX_PER_FC).append(',').append(r.optDouble("avg")/LUX_PER_FC).append(',').append(r.optDouble("max")/LUX_PER_FC).append(',').append(csvCell(r.optString("note"))).append("\r\n"); } pendingExport=b.toString(); Intent i=new Intent(Intent.ACTION_CREATE_DOCUMENT); i.setType("text/csv"); i.addCategory(Intent.CATEGORY_OPENABLE); i.putExtra(Intent.EXTRA_TITLE,"Luma-"+new SimpleDateFormat("yyyyMMdd-HHmmss",Locale.US).format(new Date())+".csv"); startActivityForResult(i,100);}    protected void onActivityResult(int requestCode,int resultCode,Intent data){super.onActivityResult(requestCode,resultCode,data);if(requestCode==100&&resultCode==RESULT_OK&&data!=null&&data.getData()!=null&&pendingExport!=null){try(OutputStream stream=getContentResolver().openOutputStream(data.getData())){if(stream==null)throw new IOException();stream.write(pendingExport.getBytes(StandardCharsets.UTF_8));toast("CSV file saved.");}catch(Exception error){toast("Could not save the file.");}}pendingExport=null;}
 /**
  * Lists every target range in lux and foot-candles; choosing one stores it as the current place
  * and rebuilds.
  */
 void presetsGuide(){heading(body,"A light for every space","Choose a target that fits what you do.");for(int index=0;index<places.length;index++){final int i=index;LinearLayout c=card();heading(c,places[index],lows[index]+"–"+highs[index]+" Lux / "+String.format(Locale.US,"%.1f–%.1f FC",lows[index]/LUX_PER_FC,highs[index]/LUX_PER_FC));c.addView(button(place==i?"✓  Current target":"Use this target",()->{place=i;prefs.edit().putInt("place",i).apply();build();}));}LinearLayout c=card();c.addView(text("Get a better reading",20,INK));c.addView(text("Place your phone face up at the surface you want to check. Keep the light sensor, usually near the front camera, clear of hands, cases and shadows.\n\nThese ranges are everyday reference examples, not compliance or safety assessments. Plant needs vary by species and light source. Phone sensors may differ from calibrated light meters.",14,MUTED));}
 /**
  * The multiplier must parse as a finite number from 0.1 to 10. Example: reference meter 400 lx
  * over phone 320 lx gives 1.25. Applying it saves the factor, clears the session and current
  * reading, and rebuilds. Pause is cleared after build, so the rebuilt screen shows the pause
  * label from before, until the next sensor update.
  */
 void baseSettings(){heading(body,"Make it yours","Choose your units and calibrate your sensor.");LinearLayout c=card();c.addView(text("Display units",18,INK));c.addView(button(fc?"Foot-candles (fc) → Lux (lx)":"Lux (lx) → Foot-candles (fc)",()->{fc=!fc;prefs.edit().putBoolean("fc",fc).apply();build();}));LinearLayout calibration=card();heading(calibration,"Sensor calibration",String.format(Locale.US,"Current multiplier × %.3f",factor));EditText f=new EditText(this);f.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);f.setText(String.valueOf(factor));f.setHint("Multiplier (0.1 to 10)");calibration.addView(f);calibration.addView(button("Apply multiplier",()->{try{float v=Float.parseFloat(f.getText().toString());if(!Float.isFinite(v)||v<.1f||v>10)throw new Exception();factor=v;prefs.edit().putFloat("factor",factor).apply();reset();hasReading=false;build();paused=false;toast("Calibration updated. Session reset.");}catch(Exception error){toast("Enter a number between 0.1 and 10.");}}));calibration.addView(text("Multiplier = reference meter reading ÷ raw phone reading. Applying a multiplier resets your current session.",12,MUTED));Switch s=new Switch(this);s.setText("Keep screen awake");s.setChecked(prefs.getBoolean("screen",false));s.setOnCheckedChangeListener((v,b)->{prefs.edit().putBoolean("screen",b).apply();applyScreen();});calibration.addView(s);applyScreen();LinearLayout info=card();heading(info,"About your sensor",sensor==null?"No ambient light sensor found.":sensor.getName()+"\nManufacturer: "+sensor.getVendor()+"\nMaximum range: "+sensor.getMaximumRange()+" lx\nResolution: "+sensor.getResolution()+" lx");info.addView(text("Luma Light Meter 1.0.1\nYour readings stay on this device. No internet, camera or location permissions required.",12,MUTED));}
 /**
  * A window brightness of 0.1 overrides the system level when dimming is on; otherwise the
  * override is removed. The keep-awake flag follows the "screen" preference.
  */
 void applyScreen(){WindowManager.LayoutParams layout=getWindow().getAttributes();layout.screenBrightness=prefs.getBoolean("dimScreen",false)?.1f:WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;getWindow().setAttributes(layout);if(prefs.getBoolean("screen",false))getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
 /**
  * Always unregisters first so repeated calls never double-register. Both the survey controller
  * and the light listener are active only while visible, past the tips, and on the Measure tab in
  * their own mode.
  */
 void syncSensor(){if(manager==null)return;manager.unregisterListener(this);if(surveyController!=null){if(foreground&&!preparing&&tab==0&&surveyMode)surveyController.resume();else surveyController.pause();}if(foreground&&!preparing&&tab==0&&!surveyMode&&sensor!=null)manager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_NORMAL);}
 boolean captureLocked(){return surveyController!=null&&surveyController.isBusy();}
 /**
  * Clears focus and hides the keyboard before rebuilding so an open text field from the old mode
  * does not keep the keyboard up.
  */
 void switchMode(boolean space){ if(space==surveyMode)return; if(captureLocked()){toast("Finish or cancel the capture first.");return;} transitionDirection=space?1:-1; surveyMode=space; getWindow().getDecorView().clearFocus(); InputMethodManager input=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); input.hideSoftInputFromWindow(root.getWindowToken(),0); build(); }
 // A clearly horizontal swipe on the Measure tab switches between Spot Meter and Space Survey; once recognized, the child gesture is cancelled.
 public boolean dispatchTouchEvent(MotionEvent event){ if(tab!=0||preparing)return super.dispatchTouchEvent(event); if(event.getActionMasked()==MotionEvent.ACTION_DOWN){swipeX=event.getX();swipeY=event.getY();swiping=false;ignoreSwipe=false;View focus=getCurrentFocus();if(focus instanceof EditText){Rect bounds=new Rect();focus.getGlobalVisibleRect(bounds);ignoreSwipe=bounds.contains((int)event.getRawX(),(int)event.getRawY());}} float x=event.getX()-swipeX,y=event.getY()-swipeY; if(event.getActionMasked()==MotionEvent.ACTION_MOVE&&!ignoreSwipe&&!swiping&&Math.abs(x)>dp(56)&&Math.abs(x)>Math.abs(y)*1.8){swiping=true;MotionEvent cancel=MotionEvent.obtain(event);cancel.setAction(MotionEvent.ACTION_CANCEL);super.dispatchTouchEvent(cancel);cancel.recycle();}
  // Once a swipe is recognized every later event of the gesture is consumed here. On lift the mode
  // switches only if the horizontal travel exceeds 70 dp and no capture is running. Example:
  // lifting at -80 dp in Spot Meter mode opens Space Survey.
  if(swiping){ if(event.getActionMasked()==MotionEvent.ACTION_UP){swiping=false; if(!captureLocked()&&Math.abs(x)>dp(70)){if(x<0&&!surveyMode)switchMode(true);else if(x>0&&surveyMode)switchMode(false);}} else if(event.getActionMasked()==MotionEvent.ACTION_CANCEL){swiping=false;} return true; }
  return super.dispatchTouchEvent(event); }
 /**
  * Asks the survey controller to persist its state as part of saving instance state.
  */
 @Override protected void onSaveInstanceState(Bundle state){state.putBoolean("preparing",preparing);state.putBoolean("surveyMode",surveyMode);state.putInt("tab",tab);if(surveyController!=null)surveyController.persist();super.onSaveInstanceState(state);}
 /**
  * Marks preparation as active and stops the sensor while the tips are shown. The one-element
  * array lets the button lambda report its choice to the dismiss listener. Every way of closing
  * ends in that listener, which leaves preparation, opens the Guide tab for "Learn more" or the
  * Measure tab otherwise (unpausing), and rebuilds.
  */
 void showPreparation(){preparing=true;syncSensor();LinearLayout panel=column();panel.setPadding(dp(22),dp(12),dp(22),dp(18));panel.setBackground(shape(CARD,24));LinearLayout title=new LinearLayout(this);title.setGravity(Gravity.CENTER_VERTICAL);TextView heading=text("Before you measure",21,INK);heading.setTypeface(boldFont);title.addView(heading,new LinearLayout.LayoutParams(0,WRAP_CONTENT,1));TextView close=button("×",()->{});close.setContentDescription("Close tips and start measuring");close.setBackground(shape(SOFT,14));title.addView(close,new LinearLayout.LayoutParams(dp(48),dp(48)));panel.addView(title);ScrollView content=new ScrollView(this);content.addView(text(FieldGuide.PREP,14,MUTED));panel.addView(content,new LinearLayout.LayoutParams(MATCH_PARENT,dp(300)));boolean[] toGuide={false};AlertDialog dialog=new AlertDialog.Builder(this).setView(panel).create();close.setOnClickListener(v->dialog.dismiss());panel.addView(button("Learn more →",()->{toGuide[0]=true;dialog.dismiss();}));panel.addView(text("Close with × to start measuring.",12,MUTED));dialog.setCanceledOnTouchOutside(false);dialog.setOnDismissListener(d->{preparing=false;tab=toGuide[0]?2:0;if(!toGuide[0])paused=false;build();});dialog.show();}
 /**
  * The highlighted chip is the one at selected; taps report the chip index to select, which
  * callers use to store the choice and rebuild.
  */
 void categoryButtons(String[] labels,int selected,IntConsumer select){LinearLayout row=new LinearLayout(this);row.setPadding(0,dp(10),0,dp(16));for(int index=0;index<labels.length;index++){int n=index;TextView chip=button(labels[index],()->select.accept(n));chip.setTextSize(12);chip.setTextColor(index==selected?Color.WHITE:MUTED);chip.setBackground(shape(index==selected?ACCENT:SOFT,14));LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(0,WRAP_CONTENT,1);p.setMargins(dp(3),0,dp(3),0);row.addView(chip,p);}body.addView(row);}
 /**
  * Returns the hidden detail column for callers to fill. The trigger's tag keeps the plain title
  * so that, when another accordion opens, the previous trigger's text and description can be reset
  * to collapsed; that lookup needs the trigger to be the first child of its card.
  */
 LinearLayout accordion(String title,String subtitle){LinearLayout c=card();TextView trigger=text(title+"  +",17,INK);trigger.setTypeface(boldFont);trigger.setMinHeight(dp(48));trigger.setGravity(Gravity.CENTER_VERTICAL);trigger.setFocusable(true);c.addView(trigger);if(subtitle!=null&&!subtitle.isEmpty())c.addView(text(subtitle,12,MUTED));LinearLayout detail=column();detail.setVisibility(View.GONE);c.addView(detail);trigger.setContentDescription(title+", collapsed");trigger.setOnClickListener(v->{boolean open=detail.getVisibility()!=View.VISIBLE;if(expandedGuidePanel!=null&&expandedGuidePanel!=detail){expandedGuidePanel.setVisibility(View.GONE);TextView old=(TextView)((LinearLayout)expandedGuidePanel.getParent()).getChildAt(0);String name=(String)old.getTag();old.setText(name+"  +");old.setContentDescription(name+", collapsed");}detail.setVisibility(open?View.VISIBLE:View.GONE);trigger.setText(title+(open?"  −":"  +"));trigger.setContentDescription(title+(open?", expanded":", collapsed"));expandedGuidePanel=open?detail:null;});trigger.setTag(title);return detail;}
 /**
  * The tracked open panel is dropped because the rebuild discards the old views. Methods shows a
  * fixed subset of FieldGuide.SECTIONS, using element 0 as the title and element 1 as the body.
  * Spaces adds a second chip row to pick a group of place indexes. The "use target" action also
  * forces Spot Meter mode. Source links open in a browser, with a toast if none exists.
  */
 void guide(){expandedGuidePanel=null;heading(body,"Light guide","Pick a category. Tap a topic to read more.");categoryButtons(new String[]{"Methods","Spaces","Standards"},guideCategory,n->{guideCategory=n;build();});if(guideCategory==0){int[] order={0,4,5,6,7};String[] summaries={"Quick checklist before starting","Floor · desk · vertical tasks","Normal use · single lamp · daylight","Multiple points and uniformity","Units, calibration and accuracy"};for(int index=0;index<order.length;index++){String[] section=FieldGuide.SECTIONS[order[index]];accordion(section[0],summaries[index]).addView(text(section[1],14,MUTED));}}else if(guideCategory==1){categoryButtons(new String[]{"Work & study","Home","Plants"},spaceGroup,n->{spaceGroup=n;build();});body.addView(text("Everyday reference ranges, not IES / EN compliance limits.",12,MUTED));int[][] groups={{0,1},{2,3,4,5,6},{7}};String[] tips={"Measure on the page or actual desk surface, sensor parallel to it.","Measure at your desk / keyboard surface. Check screen glare separately.","Measure at the surface used for your activity, such as a reading table.","Measure on the countertop where you prepare food; avoid your own shadow.","Choose the task: a restful room and bedside reading need different light levels.","For a floor / circulation check, measure at floor level.","Use the relevant vertical plane near the mirror; a desk reading is different.","Measure at leaf level. Needs vary by species, duration and spectrum; lux is not PPFD."};for(int index:groups[spaceGroup]){String range=String.format(Locale.US,"%d–%d Lux  ·  %.1f–%.1f FC",lows[index],highs[index],lows[index]/LUX_PER_FC,highs[index]/LUX_PER_FC);LinearLayout details=accordion(places[index],range);details.addView(text(tips[index],14,MUTED));details.addView(button(place==index?"Measure with this target →":"Use target & measure →",()->{place=index;prefs.edit().putInt("place",index).apply();tab=0;surveyMode=false;build();}));}}else{for(int index:new int[]{1,2,3}){String[] section=FieldGuide.SECTIONS[index];accordion(section[0],"Scope and how to apply it").addView(text(section[1],14,MUTED));}LinearLayout sources=accordion("Sources & editions","Reviewed October 26, 2026 · external links");sources.addView(text("The guide works offline. Links open a browser and require connectivity.",12,MUTED));for(String[] source:FieldGuide.SOURCES){TextView link=text(source[0]+" ↗",14,ACCENT);link.setMinHeight(dp(48));link.setGravity(Gravity.CENTER_VERTICAL);link.setOnClickListener(v->{try{startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(source[1])));}catch(ActivityNotFoundException error){toast("No browser available.");}});sources.addView(link);}}}
 /**
  * Shows a switch bound to one boolean preference; each change is stored before the callback runs.
  */
 void toggleSetting(LinearLayout parent,String title,String key,boolean defaultValue,Runnable changed){Switch toggle=new Switch(this);toggle.setText(title);toggle.setTextColor(INK);toggle.setTextSize(14);toggle.setMinHeight(dp(56));toggle.setChecked(prefs.getBoolean(key,defaultValue));toggle.setOnCheckedChangeListener((v,checked)->{prefs.edit().putBoolean(key,checked).apply();changed.run();});parent.addView(toggle);}
 void openWebsite(){try{startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://brightfield-tools.example")));}catch(ActivityNotFoundException error){toast("No browser available.");}}
 /**
  * Only the about dialog gets the extra website button, chosen by comparing the title text.
  */
 void information(String title,String copy){ScrollView scroll=new ScrollView(this);TextView words=text(copy,15,INK);words.setPadding(dp(24),dp(12),dp(24),dp(20));scroll.addView(words);AlertDialog.Builder dialog=new AlertDialog.Builder(this).setTitle(title).setView(scroll).setPositiveButton("Close",null);if(title.equals("About BRIGHTFIELD TOOLS"))dialog.setNeutralButton("Visit brightfield-tools.example",(d,w)->openWebsite());dialog.show();}
 /**
  * Changing the sample interval also resets the session so old and new spacings are not mixed.
  * Resetting calibration restores factor 1 and clears the reading. Deleting all data also removes
  * the survey preference keys and drops the controller so a fresh one is created next time.
  */
 void settings(){baseSettings();LinearLayout options=card();heading(options,"Measurement preferences","Changes stay on this device.");toggleSetting(options,"Show preparation tips on launch","showPreparation",true,()->{});toggleSetting(options,"Dim screen to reduce stray light","dimScreen",false,()->applyScreen());options.addView(button("Sample interval · "+String.format(Locale.US,"%.1f s",sampleInterval/1000.0),()->new AlertDialog.Builder(this).setTitle("Sample interval").setItems(new String[]{"0.5 seconds","1 second","2 seconds"},(d,n)->{sampleInterval=new long[]{500,1000,2000}[n];prefs.edit().putLong("sampleInterval",sampleInterval).apply();reset();build();}).setNegativeButton("Cancel",null).show()));options.addView(text("The sensor may report less frequently than this interval. Min / Avg / Max summarize samples over time, not a spatial survey.",12,MUTED));options.addView(button("Review preparation tips",()->showPreparation()));LinearLayout data=card();heading(data,"Your data","Saved readings remain until you delete them.");data.addView(button("Reset calibration to ×1.000",()->new AlertDialog.Builder(this).setTitle("Reset calibration?").setMessage("Current session statistics will reset. Saved readings are kept.").setPositiveButton("Reset",(d,w)->{factor=1;paused=false;hasReading=false;reset();prefs.edit().putFloat("factor",1).apply();build();}).setNegativeButton("Cancel",null).show()));data.addView(button("Delete all saved readings",()->new AlertDialog.Builder(this).setTitle("Delete all saved readings?").setMessage("This deletes saved readings, space surveys and any survey draft. This cannot be undone. Exported CSV copies remain in their chosen locations.").setPositiveButton("Delete all",(d,w)->{records=new JSONArray();persist();prefs.edit().remove("surveys").remove("surveyDraft").apply();surveyController=null;build();toast("Saved readings and surveys deleted.");}).setNegativeButton("Cancel",null).show()));LinearLayout about=card();heading(about,"BRIGHTFIELD TOOLS","Practical tools. Clear by design.");about.addView(button("About BRIGHTFIELD TOOLS",()->information("About BRIGHTFIELD TOOLS","BRIGHTFIELD TOOLS is an independent developer based in South Korea, building practical Android tools for people around the world.\n\nEvery Tool. Free for Everyone.\nNo Ads. No Accounts. No Paywalls.\n\nAll features remain free, with or without optional support.\n\nOfficial website: https://brightfield-tools.example\nOpening the website uses your external browser and requires an internet connection.\n\nLuma Light Meter helps you explore light levels, compare spaces and keep a local measurement journal. Designed with a clear interface, offline operation and no account requirement.\n\nVersion 1.0.1\nMade by BRIGHTFIELD TOOLS\n\nMeasurements are estimates from your device's ambient-light sensor. This app is not affiliated with or endorsed by IES, CIE, ISO or CEN.")));about.addView(button("Official website · brightfield-tools.example",()->openWebsite()));about.addView(button("Privacy policy",()->information("Privacy policy","Effective: October 26, 2026\nLuma Light Meter by BRIGHTFIELD TOOLS\n\nData on your device\nThe app reads the ambient-light sensor to display illuminance and motion / gravity sensors to provide advisory capture checks. Sensor events are processed locally. Saved readings, space survey dimensions and point values, survey drafts, timestamps, space labels, notes and preferences remain in the app's local storage. Unsaved session samples are held in memory.\n\nNo collection by BRIGHTFIELD TOOLS\nThis version has no account, advertising, analytics, tracking SDKs or app-operated servers. BRIGHTFIELD TOOLS does not receive, sell or share your readings or notes. The app requests no internet, camera or location permission.\n\nYour choices\nYou can edit notes, delete individual records or delete all saved readings in Settings. Clearing Android app storage or uninstalling removes local app data. Automatic Android app backup is disabled.\n\nExports and external links\nCSV export occurs only when you choose it. Files are saved to the location you select, which may be a cloud document provider. Exported copies are not removed by deleting app records. You control those copies and any sharing.\n\nOpening a source link launches an external browser, requires connectivity and is governed by that site's privacy practices. The in-app guide remains available offline.\n\nRetention and changes\nLocal saved records remain until you delete them or remove the app's data. This statement describes version 1.0.0. If future releases introduce online features or data collection, the policy must be updated before those features are used.")));}
 void toast(String s){Toast.makeText(this,s,Toast.LENGTH_SHORT).show();}
 /**
  * Maps lux to a half-circle on a log scale where 1 lx sits at the left end and 100,000 lx at the
  * right. For example, 1000 lx gives log10 3 / 5 = 0.6, an arc of 108 degrees. Readings below 1 lx
  * give 0, drawing no arc but a marker at the left end, and readings above 100,000 lx are clamped
  * to the full arc.
  */
 class Dial extends View{Paint p=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);Dial(Context c){super(c);} protected void onDraw(Canvas c){float w=getWidth(),h=getHeight(),r=Math.min(w*.43f,h*.84f),x=w/2,y=h*.93f;p.setStyle(Paint.Style.STROKE);p.setStrokeWidth(dp(15));p.setStrokeCap(Paint.Cap.ROUND);RectF arc=new RectF(x-r,y-r,x+r,y+r);p.setColor(SOFT);c.drawArc(arc,180,180,false,p);float proportion=hasReading?Math.min(1,(float)(Math.log10(Math.max(1,current))/5.0)):0;p.setColor(ACCENT);if(proportion>0)c.drawArc(arc,180,proportion*180,false,p);p.setStyle(Paint.Style.FILL);p.setTextSize(dp(10));p.setTextAlign(Paint.Align.CENTER);p.setColor(MUTED);for(int i=0;i<=5;i++){double a=Math.PI+i*Math.PI/5.0;float tx=x+(float)Math.cos(a)*(r-dp(25)),ty=y+(float)Math.sin(a)*(r-dp(25));c.drawText(new String[]{"1","10","100","1k","10k","100k"}[i],tx,ty,p);}if(hasReading){double a=Math.PI+proportion*Math.PI;p.setColor(ACCENT);c.drawCircle(x+(float)Math.cos(a)*r,y+(float)Math.sin(a)*r,dp(6),p);}}}
 /**
  * Leaves 18 dp at the bottom for the caption and draws grid lines at the top, middle and bottom.
  * The peak is at least 1, so all-zero samples still divide safely. Points are spaced by
  * width/119, so 120 samples span the full width. Example: with a peak of 400, a 200 lx sample
  * sits halfway between the baseline and 8 dp below the top.
  */
 class Chart extends View{Paint p=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);Chart(Context c){super(c);} protected void onDraw(Canvas c){float w=getWidth(),h=getHeight()-dp(18);p.setStrokeWidth(dp(1));p.setColor(SOFT);for(int i=0;i<3;i++)c.drawLine(0,i*h/2,w,i*h/2,p);if(samples.size()>1){float peak=1;for(float v:samples)peak=Math.max(peak,v);Path path=new Path();for(int i=0;i<samples.size();i++){float x=i*w/119,y=h-samples.get(i)/peak*(h-dp(8));if(i==0)path.moveTo(x,y);else path.lineTo(x,y);}p.setColor(ACCENT);p.setStrokeWidth(dp(2));p.setStyle(Paint.Style.STROKE);c.drawPath(path,p);p.setStyle(Paint.Style.FILL);}p.setColor(MUTED);p.setTextSize(dp(10));c.drawText("Up to 120 samples · sensor-paced",0,getHeight()-dp(2),p);}}
}
