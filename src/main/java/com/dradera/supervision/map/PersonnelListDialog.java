/*
 * Shows a list of people in a dialog and reports the one the user taps. The constructor inflates
 * the layout and binds the list view to an inner adapter that reads the same list. setOnItemClick
 * supplies the listener that receives the tapped person. Each row shows name, duty, phone, time
 * and sign name from one PersonInfo.Person.
 */
package com.dradera.supervision.map;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradera.supervision.R;
import com.dradera.supervision.bean.PersonInfo;

import java.util.List;

public class PersonnelListDialog extends Dialog {

    private List<PersonInfo.Person> persons;
    private Context context;
    private ListView lvContent;
    private OnPersonClickListener onPersonClickListener;

    /**
     * The list is stored as given; both the adapter and the click handler read from it.
     */
    public PersonnelListDialog(@NonNull Context context, final List<PersonInfo.Person> persons) {
        super(context, R.style.dialog);
        this.context = context;
        this.persons = persons;
        setContentView(R.layout.dialog_persionnel_list);
        lvContent = findViewById(R.id.lv_content);
        lvContent.setAdapter(new PersonAdapter());
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // With no listener set, taps do nothing and the dialog stays open. With a listener,
              // it gets the person at the tapped position and the dialog closes.
              if (onPersonClickListener != null) {
                  onPersonClickListener.onPersonClick(persons.get(position));
                  dismiss();
              }
            }
        });
    }

    /**
     * Returns this, so the call can be chained before show().
     */
    public PersonnelListDialog setOnItemClick(OnPersonClickListener onItemClick) {
       this.onPersonClickListener = onItemClick;
        return this;
    }

    private class PersonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives an empty dialog instead of an exception.
            if (persons != null) {
                return persons.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows carry their ViewHolder as the tag, so the child views are looked up
            // only when a row is first inflated.
            if (null != convertView) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_personnel, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            PersonInfo.Person person = (PersonInfo.Person) getItem(position);
            holder.tvName.setText(person.nickname);
            holder.tvPosition.setText(person.duties_name);
            holder.tvPhone.setText(person.phone);
            holder.tvTime.setText(person.time1);
            holder.tvJob.setText(person.sign_name);
            return convertView;
        }

        /**
         * Holds a row's text views, each found once when the row is inflated.
         */
        private class ViewHolder {
            public View rootView;
            public TextView tvName;
            public TextView tvPosition;
            public TextView tvPhone;
            public TextView tvTime;
            public TextView tvJob;
            public TextView tvStatus;

            public ViewHolder(View rootView) {
                this.rootView = rootView;
                this.tvName = rootView.findViewById(R.id.tv_name);
                this.tvStatus = rootView.findViewById(R.id.tv_status);
                this.tvPosition = rootView.findViewById(R.id.tv_position);
                this.tvPhone = rootView.findViewById(R.id.tv_phone);
                this.tvTime = rootView.findViewById(R.id.tv_time);
                this.tvJob = rootView.findViewById(R.id.tv_job);
            }

        }
    }

    public interface OnPersonClickListener {
        void onPersonClick(PersonInfo.Person person);
    }
}
