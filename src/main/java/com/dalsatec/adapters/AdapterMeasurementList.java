/*
 * Shows saved measurements in a RecyclerView, one row per Measurement, with the row layout and
 * text chosen by a single mode fixed at construction. onCreateViewHolder inflates that mode's
 * layout, the MyViewHolder constructor looks up only that layout's TextViews, and onBindViewHolder
 * fills them from the measurement subtype, then sets title, note and date. The caller's list is
 * kept by reference, so delete removes items from it directly. Row clicks go, with the row's
 * position, to a listener set through setClickListener.
 */
package com.dalsatec.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.libs.utils.ConversionUtils;
import com.dalsatec.anglemeter.R;
import com.dalsatec.config.Constants;
import com.dalsatec.model.Measurement;
import com.dalsatec.model.MeasurementAnglemeter;
import com.dalsatec.model.MeasurementLaser;
import com.dalsatec.model.MeasurementProtractor;
import com.dalsatec.model.MeasurementRuler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * getItemViewType is not overridden, so every row has the same view type and the mode alone
 * decides the layout and binding.
 */
public class AdapterMeasurementList extends RecyclerView.Adapter<AdapterMeasurementList.MyViewHolder> {
    private LayoutInflater inflater;
    private List<Measurement> data = Collections.emptyList();
    /**
     * Scratch buffer of three ints that ConversionUtils fills as whole part, numerator and
     * denominator. It is overwritten on every length conversion, so it holds only the last result.
     */
    private int[] arrayLengthInch;
    /**
     * Width counterpart of arrayLengthInch, used only in MODE_RULER_AREA.
     */
    private int[] arrayWidthInch;

    /**
     * One of the Constants.MODE_* values. It drives the layout choice, the view lookups in
     * MyViewHolder and the formatting in onBindViewHolder, so all three switches must list the
     * same modes.
     */
    private int mode;
    private SimpleDateFormat sdf;

    private OnRecyclerViewItemClickListener recyclerClickListener;
    /**
     * Default pattern, replaced by the stored preference in the constructor when one exists.
     */
    private String dateFormat = "EEE, MMM d, yyyy z HH:mm:ss";

    private Context mContext;

    private DecimalFormat decimalFormat;

    /**
     * The list is stored, not copied, and delete removes from it, so it must support remove.
     */
    public AdapterMeasurementList(Context context, List<Measurement> data, int mode) {
        this.arrayLengthInch = new int[3];
        this.arrayWidthInch = new int[3];
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mode = mode;
        this.data = data;

        // Prints at most two fraction digits and drops trailing zeros: 45.678 prints as "45.68"
        // and 30.0 as "30".
        this.decimalFormat = new DecimalFormat("###.##");

        // The preference is read once here, so a date format changed later shows only in a newly
        // built adapter.
        dateFormat = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(mContext.getString(R.string.key_display_date_format), dateFormat);
        // Built once and reused for every row's date.
        this.sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
    }

    /**
     * The view type is ignored. The inflated layout depends only on mode, and passing false keeps
     * RecyclerView in charge of attaching the row.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (mode) {
            case Constants.MODE_ANGLE_METER_SINGLE:
                view = inflater.inflate(R.layout.custom_row_record_list_anglemeter_single, parent, false);
                break;
            case Constants.MODE_ANGLE_METER_DIFFERENCE:
                view = inflater.inflate(R.layout.custom_row_record_list_anglemeter_diff, parent, false);
                break;
            case Constants.MODE_ANGLE_METER_BUBBLE_LEVEL:
                view =  inflater.inflate(R.layout.custom_row_record_list_anglemeter_bubble, parent, false);
                break;
            case Constants.MODE_PROTRACTOR:
                view = inflater.inflate(R.layout.custom_row_record_list_protractor, parent, false);
                break;
            case Constants.MODE_LASER_LEVEL:
                view = inflater.inflate(R.layout.custom_row_record_list_laser, parent, false);
                break;
            case Constants.MODE_RULER_LENGTH:
                view = inflater.inflate(R.layout.custom_row_record_list_ruler_length, parent, false);
                break;
            case Constants.MODE_RULER_AREA:
                view = inflater.inflate(R.layout.custom_row_record_list_ruler_area, parent, false);
                break;
            default:
                break;
        }

        return new MyViewHolder(view);
    }

    /**
     * Fills the mode-specific fields first, then the title, note and date that every layout
     * shares. A measurement whose subtype does not match the mode gets only those common fields.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Measurement measurement = data.get(position);

        switch (mode) {
            case Constants.MODE_ANGLE_METER_SINGLE:
                if(measurement instanceof MeasurementAnglemeter) {
                    MeasurementAnglemeter anglemeter = (MeasurementAnglemeter)measurement;
                    // Angle-meter values take their unit suffix from the measurement, unlike
                    // protractor and laser rows, which always print "°".
                    holder.tvAngle.setText(mContext.getString(R.string.measurement_angle) + ": " + decimalFormat.format(anglemeter.getAngleSingle()) + measurement.getUnit());
                }

                break;
            case Constants.MODE_ANGLE_METER_BUBBLE_LEVEL:
                if(measurement instanceof MeasurementAnglemeter) {
                    MeasurementAnglemeter anglemeter = (MeasurementAnglemeter)measurement;
                    holder.tvAngleHorizontal.setText(mContext.getString(R.string.measurement_horizontal) + ": " + decimalFormat.format(anglemeter.getAngleHorizontal()) + measurement.getUnit());
                    holder.tvAngleVertical.setText(mContext.getString(R.string.measurement_vertical) + ": " + decimalFormat.format(anglemeter.getAngleVertical()) + measurement.getUnit());
                }
                break;
            case Constants.MODE_ANGLE_METER_DIFFERENCE:
                if(measurement instanceof MeasurementAnglemeter) {
                    MeasurementAnglemeter anglemeter = (MeasurementAnglemeter)measurement;
                    holder.tvAngle.setText(mContext.getString(R.string.measurement_angle1) + ": " + decimalFormat.format(anglemeter.getAngle1()) + measurement.getUnit());
                    holder.tvAngle2.setText(mContext.getString(R.string.measurement_angle2) + ": " + decimalFormat.format(anglemeter.getAngle2()) + measurement.getUnit());
                    holder.tvAngleDiff.setText(mContext.getString(R.string.measurement_difference) + ": " + decimalFormat.format(anglemeter.getAngleDiff()) + measurement.getUnit());
                }

                break;
            case Constants.MODE_RULER_LENGTH:
                if(measurement instanceof MeasurementRuler) {
                    // Read on every bind, defaulting to true, so a change to the setting shows up
                    // on the next rebind.
                    boolean displayInchFraction = PreferenceManager
                            .getDefaultSharedPreferences(mContext)
                            .getBoolean(mContext.getString(R.string.key_ruler_inch_fraction), true);

                    MeasurementRuler ruler = (MeasurementRuler)measurement;
                    // With unit "inch" and fractions on, 2.3 gives 10/32, reduced to 5/16, and
                    // prints as 2 5/16". Other units print the raw value and unit, for example
                    // 12.5 cm.
                    String lengthString = ConversionUtils.getFormattedRulerString(ruler.getUnit(),
                            displayInchFraction,
                            ruler.getLength(),
                            this.arrayLengthInch);
                    holder.tvLength.setText(mContext.getString(R.string.measurement_length) + ": " +  lengthString);
                }

                break;
            case Constants.MODE_RULER_AREA:
                if(measurement instanceof MeasurementRuler) {
                    boolean displayInchFraction = PreferenceManager
                            .getDefaultSharedPreferences(mContext)
                            .getBoolean(mContext.getString(R.string.key_ruler_inch_fraction), true);

                    MeasurementRuler ruler = (MeasurementRuler)measurement;
                    String lengthString = ConversionUtils.getFormattedRulerString(ruler.getUnit(),
                            displayInchFraction,
                            ruler.getLength(),
                            this.arrayLengthInch);
                    // Uses its own buffer, so the length result above is not overwritten before
                    // both strings are built.
                    String widthString = ConversionUtils.getFormattedRulerString(measurement.getUnit(),
                            displayInchFraction,
                            ruler.getWidth(),
                            this.arrayWidthInch);

                    holder.tvLength.setText(mContext.getString(R.string.measurement_length) + ": " + lengthString);
                    holder.tvWidth.setText(mContext.getString(R.string.measurement_width) + ": " + widthString);
                    // The area is printed unformatted, with "2" appended to the unit as a squared
                    // marker, so inch becomes inch2.
                    holder.tvArea.setText(mContext.getString(R.string.measurement_area) + ": " + ruler.getArea() + measurement.getUnit() + "2");
                }

                break;
            case Constants.MODE_PROTRACTOR:
                if(measurement instanceof MeasurementProtractor) {
                    MeasurementProtractor protractor = (MeasurementProtractor)measurement;

                    double angle = protractor.getAngle();
                    double pitch = protractor.getPitch();
                    double roll = protractor.getRoll();

                    // Degree signs are fixed here instead of coming from getUnit.
                    holder.tvAngle.setText(mContext.getString(R.string.measurement_angle) + ": " + decimalFormat.format(angle) + "°");
                    holder.tvPitch.setText(mContext.getString(R.string.measurement_pitch) + ": " + decimalFormat.format(pitch) + "°");
                    holder.tvRoll.setText(mContext.getString(R.string.measurement_roll) + ": " + decimalFormat.format(roll) + "°");
                }
                break;
            case Constants.MODE_LASER_LEVEL:
                if(measurement instanceof MeasurementLaser) {
                    MeasurementLaser laser = (MeasurementLaser)measurement;

                    double angle = laser.getAngle();
                    double azimuth = laser.getAzimuth();
                    double pitch = laser.getPitch();
                    double roll = laser.getRoll();
                    String bearing = laser.getBearing();

                    holder.tvAngle.setText(mContext.getString(R.string.measurement_angle) + ": " + decimalFormat.format(angle) + "°");
                    holder.tvAzimuth.setText(mContext.getString(R.string.measurement_azimuth) + ": " + decimalFormat.format(azimuth) + "°");
                    holder.tvPitch.setText(mContext.getString(R.string.measurement_pitch) + ": " + decimalFormat.format(pitch) + "°");
                    holder.tvRoll.setText(mContext.getString(R.string.measurement_roll) + ": " + decimalFormat.format(roll) + "°");
                    // The bearing is already a string and is shown as it is, after a space rather
                    // than a colon.
                    holder.tvBearing.setText(mContext.getString(R.string.measurement_bearing) + " " + bearing);
                }
                break;
            default:
                break;
        }

        // The only null check on measurement; the casts above are guarded by instanceof, which is false
        // for null.
        if(measurement != null) {
            holder.tvTitle.setText(measurement.getTitle());
            holder.tvNote.setText(measurement.getNote());
            holder.tvDate.setText(sdf.format(measurement.getDate()));
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so changes made through delete are reflected right away.
        return data.size();
    }

    /**
     * Holders read this field at click time, so a listener set after rows exist still takes
     * effect. Passing null makes clicks do nothing.
     */
    public void setClickListener(OnRecyclerViewItemClickListener listener) {
        this.recyclerClickListener = listener;
    }

    /**
     * The position must be valid for the list. notifyItemRemoved updates only the affected rows
     * instead of redrawing the whole list.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inner class, so it reads the adapter's mode and click listener. TextViews not used by the
     * current mode stay null, and onBindViewHolder touches only the ones its mode sets.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView tvTitle;
        private TextView tvNote;
        private TextView tvDate;
        private TextView tvLength;
        private TextView tvWidth;
        private TextView tvArea;
        private TextView tvAngle;
        private TextView tvPitch;
        private TextView tvRoll;
        private TextView tvAzimuth;
        private TextView tvBearing;
        private TextView tvAngleHorizontal;
        private TextView tvAngleVertical;
        private TextView tvAngle2;
        private TextView tvAngleDiff;

        private MyViewHolder(View itemView) {
            super(itemView);

            // These three IDs are looked up in every mode, so each row layout must contain them.
            tvTitle = itemView.findViewById(R.id.tvDisplayTitle);
            tvNote = itemView.findViewById(R.id.tvDisplayNote);
            tvDate = itemView.findViewById(R.id.tvDisplayDate);

            // Must match the layout chosen in onCreateViewHolder. tvAngle points to
            // tvDisplayAngle1 in difference mode and to tvDisplayAngle in the other angle modes.
            switch (mode) {
                case Constants.MODE_ANGLE_METER_DIFFERENCE:
                    tvAngle = itemView.findViewById(R.id.tvDisplayAngle1);
                    tvAngle2 = itemView.findViewById(R.id.tvDisplayAngle2);
                    tvAngleDiff = itemView.findViewById(R.id.tvDisplayAngleDiff);
                    break;
                case Constants.MODE_ANGLE_METER_BUBBLE_LEVEL:
                    tvAngleHorizontal = itemView.findViewById(R.id.tvDisplayAngleHorizontal);
                    tvAngleVertical = itemView.findViewById(R.id.tvDisplayAngleVertical);
                    break;
                case Constants.MODE_ANGLE_METER_SINGLE:
                    tvAngle = itemView.findViewById(R.id.tvDisplayAngle);
                    break;
                case Constants.MODE_LASER_LEVEL:
                    tvAngle = itemView.findViewById(R.id.tvDisplayAngle);
                    tvAzimuth = itemView.findViewById(R.id.tvDisplayAzimuth);
                    tvPitch = itemView.findViewById(R.id.tvDisplayPitch);
                    tvRoll = itemView.findViewById(R.id.tvDisplayRoll);
                    tvBearing = itemView.findViewById(R.id.tvDisplayBearing);
                    break;
                case Constants.MODE_PROTRACTOR:
                    tvAngle = itemView.findViewById(R.id.tvDisplayAngle);
                    tvPitch = itemView.findViewById(R.id.tvDisplayPitch);
                    tvRoll = itemView.findViewById(R.id.tvDisplayRoll);
                    break;
                case Constants.MODE_RULER_LENGTH:
                    tvLength = itemView.findViewById(R.id.tvDisplayLength);
                    break;
                case Constants.MODE_RULER_AREA:
                    tvLength = itemView.findViewById(R.id.tvDisplayLength);
                    tvWidth = itemView.findViewById(R.id.tvDisplayWidth);
                    tvArea = itemView.findViewById(R.id.tvDisplayArea);
                    break;
                default:
                    break;
            }

            // The whole row is the click target, with the holder itself acting as the handler.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position as currently drawn, which the listener
            // can pass back to delete.
            if(recyclerClickListener != null)
                recyclerClickListener.onItemClicked(v, getLayoutPosition());
        }
    }
}
