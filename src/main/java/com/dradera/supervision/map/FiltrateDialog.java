/*
 * Modal dialog with two spinners, one filled from a list of times and one from a list of names,
 * plus cancel and confirm buttons. Confirm passes both selected strings to the listener given
 * through setListener and then dismisses. Cancel only dismisses. The listener is read at click
 * time, so it may be set after construction.
 */
package com.dradera.supervision.map;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradera.supervision.R;

import java.util.List;

public class FiltrateDialog extends Dialog {
    public Spinner spTime;
    public Spinner spName;
    public TextView tvCancel;
    public TextView tvConfirm;

    /**
     * Returns this so a caller can chain construction, setListener and show.
     */
    public FiltrateDialog setListener(OnFiltrateConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    private OnFiltrateConfirmListener listener;

    public FiltrateDialog(@NonNull Context context, List<String> time, List<String> name) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_filtrate);
        spTime = findViewById(R.id.sp_time);
        spName = findViewById(R.id.sp_name);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        // The item_sp layout serves both the closed spinner and its drop-down rows.
        ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(context, R.layout.item_sp, time);
        timeAdapter.setDropDownViewResource(R.layout.item_sp);
        spTime.setAdapter(timeAdapter);
        ArrayAdapter<String> nameAdapter = new ArrayAdapter<>(context, R.layout.item_sp, name);
        nameAdapter.setDropDownViewResource(R.layout.item_sp);
        spName.setAdapter(nameAdapter);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getSelectedItem gives null for an empty list, so either argument can be
                    // null. The String casts hold because both adapters are built from String
                    // lists.
                    listener.onConfirm((String) spTime.getSelectedItem(), (String) spName.getSelectedItem());
                }
                // Dismisses even when no listener is set, so confirm always closes the dialog.
                dismiss();
            }
        });
    }

    public interface OnFiltrateConfirmListener {
        void onConfirm(String time, String name);
    }
}
