/*
 * Draws a time chart of one device's recent history for a window picked from a spinner of seven
 * choices. Picking an item shows a progress dialog and starts Hisdata, which requests that window
 * from the web service, stores the reply under "hisdata" through FileClass and starts DataProcess.
 * DataProcess reads the stored reply back and parses its rows into the shared arrays. HisHandle
 * turns those rows into values, and DataProcess then builds the dataset and renderer and posts
 * DATA. The main-thread handler then swaps in the new chart; any failure posts NONE, which shows a
 * toast and closes the dialog.
 */
package tordavik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.device_system.R;

import commonclass.CalClass;
import commonclass.DeviceUtils;
import commonclass.FileClass;
import commonclass.JsonClass;

import dialog.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisActivity extends BaseActivity 
{
	private TextView title_title;
	
	private ImageButton bt_back;
	private ImageButton more;
	private RelativeLayout his_noweb;
	
	private TextView his_title;
	private Spinner his_spinner;
	
	private LinearLayout his_view;
	/**
	 * Written by the DataProcess thread and read by the handler only after DATA arrives.
	 */
	GraphicalView chart;
	XYMultipleSeriesDataset dataset;
	XYMultipleSeriesRenderer renderer ;
	
	private ProgressDialog pd;
	private Handler myhandler;
	
	/**
	 * Taken from the launching intent and passed unchanged to HisHandle.setdata.
	 */
	int hisflag;
	int lxing;
	
	private String time_jiange;
	/**
	 * Becomes 1 once a chart has been added, so later loads remove the old chart at index 0 before
	 * adding the new one.
	 */
	int chaw = 0;
	/**
	 * Spinner position; Hisdata maps it to the time window.
	 */
	int listflag = 0;
	/**
	 * Number of parsed rows; 0 makes the handler warn that the device did not run in the window.
	 */
	int datasize = 0;
	
	/**
	 * The arrays are reused across loads and hold at most 21600 rows, the number of seconds in the
	 * longest six-hour window; each row holds up to 256 field bytes.
	 */
	private Date[] datev = new Date[21600];
	private byte[][] data = new byte[21600][256];
	private float[] data_value = new float[21600]; 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//加载管理标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.common_history);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.device_title);

		title_title = (TextView)this.findViewById(R.id.device_etitle);
		his_title = (TextView)this.findViewById(R.id.his_title);

		bt_back = (ImageButton)this.findViewById(R.id.bt_mback);
		more = (ImageButton)findViewById(R.id.bt_mmore);

		his_noweb = (RelativeLayout)this.findViewById(R.id.history_noweb);

		his_view = (LinearLayout)this.findViewById(R.id.history_view);

		more.setVisibility(View.GONE);
		
		MyApplication.getInstance().addActivity(this);
		
		//退出
		bt_back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				HisActivity.this.finish();
			}
		});
		title_title.setText("历史数据");
		
		his_spinner = (Spinner)this.findViewById(R.id.his_spinner);
		
		// The launching intent must carry extras; hisflag and lxing read as 0 when missing from
		// them.
		Bundle bundle = this.getIntent().getExtras();
		hisflag = bundle.getInt("hisflag");
		lxing = bundle.getInt("lxing");
		
		ArrayList<String> list_list = new ArrayList<String>();
		list_list.add("5分钟前");
		list_list.add("10分钟前");
		list_list.add("20分钟前");
		list_list.add("30分钟前");
		list_list.add("1小时前");
		list_list.add("3小时前");
		list_list.add("6小时前");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.common_spinner_show, list_list)
		{
			// Drop-down rows are inflated from spinner_item and show the item text.
			@Override
	        public View getDropDownView(int position, View convertView, ViewGroup parent) 
			{
	            if (convertView == null) 
	            {
	                convertView = getLayoutInflater().inflate(R.layout.spinner_item, parent, false);
	            }
	            TextView tv = (TextView) convertView.findViewById(R.id.contentTextView);
	            tv.setText(getItem(position));
	            return convertView;
	        }
		};
		his_spinner.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		his_spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		his_spinner.setSelection(listflag);
		// Created on the main thread, so messages posted from the worker threads are handled
		// there.
		myhandler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				// Network or server failure: warn and close the progress dialog.
				case NONE:
					Toast.makeText(HisActivity.this, "网络异常或服务器无响应，请稍候重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					break;
				case DATA:
					//更换标题
					his_title.setText(HisHandle.getInstance().getTitle()+HisHandle.getInstance().getDanwei());
					//移除原来的view
					if(chaw == 1)
					{
						// Removing first keeps only one chart in his_view.
						his_view.removeViewAt(0);
					}
					//加入新的view
					chart = ChartFactory.getTimeChartView(HisActivity.this, dataset, renderer, "HH:mm");
					his_view.addView(chart);
					
					chaw = 1;
					if(datasize == 0)
					{
						Toast.makeText(HisActivity.this, "时间段内设备没有运行", Toast.LENGTH_SHORT).show();
					}
					pd.dismiss();
					break;
				}
				
			}
		};
		
	}
	
	//历史数据线程
	private class Hisdata extends Thread 
	{
		@Override
        public void run() 
        {
			Long startMillis = null ;
			// Maps the position to a start time and label; for example position 4 gives now minus
			// 3,600,000 ms and "最近1小时".
			switch (listflag) 
			{
			case 0:
				startMillis = System.currentTimeMillis()-5*60*1000;
				time_jiange = "最近5分钟";
				break;
			case 1:
				startMillis = System.currentTimeMillis()-10*60*1000;
				time_jiange = "最近10分钟";
				break;
			case 2:
				startMillis = System.currentTimeMillis()-20*60*1000;
				time_jiange = "最近20分钟";
				break;
			case 3:
				startMillis = System.currentTimeMillis()-30*60*1000;
				time_jiange = "最近30分钟";
				break;
			case 4:
				startMillis = System.currentTimeMillis()-60*60*1000;
				time_jiange = "最近1小时";
				break;
			case 5:
				startMillis = System.currentTimeMillis()-3*60*60*1000;
				time_jiange = "最近3小时";
				break;
			case 6:
				startMillis = System.currentTimeMillis()-6*60*60*1000;
				time_jiange = "最近6小时";
				break;
			}
			
			// Both ends use local time as yyyy-MM-dd HH:mm:ss and are URL-encoded below, so the
			// space becomes "+" and ":" becomes "%3A".
			String begintime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startMillis));
			String endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
			// The base URL can be overridden with the system property history.pathurl.
			String pathurl = System.getProperty("history.pathurl", "http://www.agri-data.example/IntelligentAgriculturalSystem/services/GetService/");
			String methodName = "GetStatus";
			String device = MyApplication.getInstance().getDevice();
			try {
				begintime = URLEncoder.encode(begintime, "UTF-8");
				endtime = URLEncoder.encode(endtime, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = pathurl+methodName+"?key=API_KEY_PLACEHOLDER&id="+device+"&begin="+begintime+"&end="+endtime;
			HttpGet httpGet = new HttpGet(url);
			
			HttpClient httpClient = new DefaultHttpClient();
			
			try {
				HttpResponse response = httpClient.execute(httpGet);
				if (response != null) 
				{
					HttpEntity httpEntity = response.getEntity();
					String result = EntityUtils.toString(httpEntity, "UTF-8");
					// An empty JSON object is stored as "", which DataProcess treats as zero rows
					// and so draws an empty chart.
					if(result.equals("{}"))
					{
						result = "";
					}
					// A history that could not be stored ends the load as a failure, so no older
					// file is shown in its place.
					if(!FileClass.getInstance().put(result, "hisdata"))
					{
						myhandler.obtainMessage(NONE).sendToTarget();
						return;
					}
					
					// Parsing runs on its own thread and reads the reply back from storage rather
					// than from this thread.
					DataProcess datapro = new DataProcess();						
					datapro.start();
				}
			} catch (Exception e) 
			{
				myhandler.obtainMessage(NONE).sendToTarget();
				return;
			} finally {
				// Runs on every exit, including the early returns, so the connection manager is
				// always shut down.
				httpClient.getConnectionManager().shutdown();
			}
        }
	}
	
	//数据转化线程
	private class DataProcess extends Thread 
	{
		int device_num;
		JSONObject json = null;
		JSONObject jsonitem = null;
		@Override
        public void run() 
        {
			String getresult = FileClass.getInstance().get("hisdata");
			
			if(!getresult.equals(""))
			{
				// A reply that is not the history ends the load with the network error, so the
				// progress dialog closes.
				JSONArray jsonarray;
				try {
					json = new JSONObject(getresult);
					jsonarray = json.getJSONArray("table");
				} catch (JSONException e) 
				{
					myhandler.obtainMessage(NONE).sendToTarget();
					return;
				}
				// Caps the row count at array capacity; for example a 30000-row table is cut to
				// 21600.
				datasize = Math.min(jsonarray.length(), datev.length);
				for(int i=0;i<datasize;i++)
				{
					try {
						jsonitem = jsonarray.getJSONObject(i);
					} catch (JSONException e) 
					{
						myhandler.obtainMessage(NONE).sendToTarget();
						return;
					}
					// Each row's "sj" time is parsed with this pattern, and a parse failure ends
					// the load with NONE.
					SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
					try {
						datev[i] = sdf.parse(JsonClass.getString(jsonitem, "sj"));
					} catch (ParseException e) 
					{
						myhandler.obtainMessage(NONE).sendToTarget();
						return;
					}
					// Reads fields k1 to kN, with N being "num" capped at 256, and converts each
					// hex string to one byte; num 3 fills data[i][0] to data[i][2].
					device_num = Math.min(JsonClass.getInt(jsonitem, "num"), data[i].length);
					for(int j =0;j< device_num;j++)
					{
						data[i][j] = CalClass.HexString2Bytes(JsonClass.getString(jsonitem, "k"+(j+1)));
					}
				}
			}
			else
			{
				datasize = 0;
			}
			// A fresh dataset and renderer are built on each load and handed to the main thread
			// only through DATA.
			dataset = new XYMultipleSeriesDataset();
			dataset.clear();
			
			TimeSeries series = new TimeSeries("");
			series.clear();
			
			// HisHandle turns the raw rows into one value per row, and also supplies the title,
			// unit, Y maximum and label count used below.
			data_value = HisHandle.getInstance().setdata(hisflag, lxing, datasize, data);
			
			series.setTitle(time_jiange+HisHandle.getInstance().getTitle());
			// One point per row, placed at its parsed timestamp.
			for(int k=0;k<datasize;k++)
			{
				 series.add(datev[k],data_value[k]);
			}
			dataset.addSeries(series);
			
			renderer = new XYMultipleSeriesRenderer();   
			renderer.removeAllRenderers();
			XYSeriesRenderer r=new XYSeriesRenderer();   
			r.setColor(0xff00a0e9);   
	        r.setPointStyle(PointStyle.CIRCLE);   
	        r.setFillPoints(true);    
	        
	        // Sizes come from string resources parsed as integers, so these must hold plain
	        // numbers.
	        renderer.setAxisTitleTextSize(Integer.parseInt(getResources().getString(R.string.history_18)));
	        renderer.setYAxisMin(0);
	        renderer.setYAxisMax(HisHandle.getInstance().getYmax());
	        // Alpha 0 makes the margins transparent.
	        renderer.setMarginsColor(Color.argb(0x00, 0x01, 0x01, 0x01));
	    
	        //设置图像标题
	        renderer.setChartTitle("");
	        renderer.setLabelsTextSize(Integer.parseInt(getResources().getString(R.string.history_9)));
	        renderer.setLegendTextSize(Integer.parseInt(getResources().getString(R.string.history_11)));
	        renderer.setClickEnabled(false);   
	        renderer.setSelectableBuffer(20);
	        renderer.setApplyBackgroundColor(true);
	        renderer.setBackgroundColor(0x00000000);
	        renderer.setPanEnabled(true);
	        renderer.setAxesColor(0xff595757);
	        renderer.setLabelsColor(0xff005ec4);
	        
	        renderer.setZoomEnabled(true);
	        renderer.setZoomRate(2);   
	        // 设置坐标刻度的数量，颜色
	        renderer.setXLabels(10);
	        renderer.setXLabelsColor(0xff595757);
	        renderer.setYLabelsColor(0, 0xff595757);
	        renderer.setYLabels(HisHandle.getInstance().getYlabel());
	        
	        renderer.setXTitle("时间（时：分）");
	        renderer.setYTitle(HisHandle.getInstance().getTitle()+HisHandle.getInstance().getDanwei());
	        
	        renderer.setXLabelsPadding(Integer.parseInt(getResources().getString(R.string.history_4)));
	        // The Y label padding is the negated resource value.
	        renderer.setYLabelsPadding(-Integer.parseInt(getResources().getString(R.string.history_8)));
	        renderer.setShowLabels(true);
	        renderer.addSeriesRenderer(r);
	        
			// Posted only after dataset and renderer are both assigned.
			myhandler.obtainMessage(DATA).sendToTarget();
        }
	}
	
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener{


		@Override
		public void onItemSelected(AdapterView<?> parent, View views, int pos,
				long id) 
		{
			// Set before the thread starts, because Hisdata reads it to choose the window.
			listflag = pos;
			if(DeviceUtils.isNetworkAvailable(HisActivity.this))
			{
				his_noweb.setVisibility(View.GONE);
				pd = ProgressDialog.newinstance(HisActivity.this);
				pd.createDialog("更新中，请稍候");
				pd.show();
				
				Hisdata hisdata = new Hisdata();
				hisdata.start();
			}
			else
			{
				// Without a network only the no-network panel is shown, and no request is made.
				his_noweb.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	
    }
	/**
	 * Message codes passed from the worker threads to myhandler.
	 */
	private final int DATA = 1;
	private final int NONE = 2;
	/**
	 * Other user-channel broadcasts are ignored on this screen.
	 */
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
	}
	@Override
	public void onReceiveWebstate(boolean falg) {
		// Shows or hides the no-network panel as connectivity changes, without reloading the
		// chart.
		if(falg)
		{
			his_noweb.setVisibility(View.GONE);
		}
		else
		{
			his_noweb.setVisibility(View.VISIBLE);
		}
		
	}
}
