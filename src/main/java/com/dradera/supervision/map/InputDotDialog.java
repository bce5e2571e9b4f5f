/*
 * Modal dialog that reads a longitude and a latitude from two text fields and passes them,
 * latitude first, to the listener given through setListener. Confirm parses both fields as
 * doubles. If parsing fails it shows a toast and leaves the dialog open so the input can be
 * corrected. Cancel just dismisses.
 */
package com.dradera.supervision.map;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradera.supervision.R;

public class InputDotDialog extends Dialog {
    public TextView tvCancel;
    public TextView tvConfirm;
    public EditText etLng;
    public EditText etLat;
    private Context context;

    public InputDotDialog setListener(OnInputDotConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    private OnInputDotConfirmListener listener;

    public InputDotDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.dialog_input_dot);
        etLng = findViewById(R.id.et_lng);
        etLat = findViewById(R.id.et_lat);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm does nothing at all, not even dismiss.
                if (listener != null) {
                    try {
                        // Double.valueOf trims surrounding spaces and accepts forms such as 1e2.
                        // Text it cannot parse, such as an empty field, goes to the catch.
                        double lat = Double.valueOf(etLat.getText().toString());
                        double lng = Double.valueOf(etLng.getText().toString());
                        listener.onConfirm(lat, lng);
                        // Reached only when both fields parsed and the listener returned normally.
                        dismiss();
                    } catch (NumberFormatException e) {
                        Toast.makeText(InputDotDialog.this.context, "请输入正确的经纬度", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public interface OnInputDotConfirmListener {
        void onConfirm(double lat, double lng);
    }
}
