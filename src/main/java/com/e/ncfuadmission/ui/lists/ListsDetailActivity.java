/*
 * Detail screen for one item of the app's List data model. onCreate sets up a vertical
 * RecyclerView and the up arrow. On every onStart, the list object, its type number and a title
 * are read from the launching intent's extras. getListDetail turns the item into label and value
 * pairs, and a new ListDetailRecyclerViewAdapter then shows those rows. The type number decides
 * which fields appear and in what order. Pressing the up arrow closes the activity.
 */
package com.e.ncfuadmission.ui.lists;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e.ncfuadmission.R;
import com.e.ncfuadmission.utils.datamodels.KeyValue;
import com.e.ncfuadmission.utils.datamodels.List;

import java.util.ArrayList;

public class ListsDetailActivity extends AppCompatActivity {
 /**
  * Filled only from intent extras in onStart; without extras it keeps its earlier value, which is
  * null on the first start.
  */
 private String titleActivity;
 /**
  * Read together with list in onStart, so whenever list is non-null this holds a value too.
  */
 private  Integer listTypeId;
 /**
  * The item being shown; a null value makes getListDetail return no rows.
  */
 private List list;
 private ListDetailRecyclerViewAdapter listDetailRecyclerViewAdapter;
 private ArrayList<KeyValue> listDetail;
 private RecyclerView listsDetailRecyclerView;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_lists_detail);

  listsDetailRecyclerView=findViewById(R.id.listsDetailRecyclerView);
  LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
  linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
  listsDetailRecyclerView.setLayoutManager(linearLayoutManager);

  // The theme has to supply an action bar, because the returned bar is used here without a null
  // check.
  getSupportActionBar().setDisplayHomeAsUpEnabled(true);
 }

 @Override
 protected void onStart() {
  super.onStart();

  // Both values are read on each start from the same intent. When there are no extras at all, list
  // stays null and the screen shows an empty list.
  if(getIntent().getExtras()!=null){
   list=(List) getIntent().getSerializableExtra("list");
   // 0 is the fallback when the extra is absent. No case matches 0, so such an item gets the
   // default set of rows.
   listTypeId=getIntent().getIntExtra("listTypeId", 0);
   titleActivity=getIntent().getStringExtra("title");
  }
  // The title is replaced only when the intent carries one; otherwise the activity's default title
  // stays.
  if(titleActivity!=null)
   setTitle(titleActivity);

  // A new adapter is built on each start, so after a return from the background the rows are
  // rebuilt from the current field values.
  listDetail=getListDetail();
  listDetailRecyclerViewAdapter=new ListDetailRecyclerViewAdapter(this, listDetail);
  listsDetailRecyclerView.setAdapter(listDetailRecyclerViewAdapter);
 }

 @Override
 public boolean onOptionsItemSelected(MenuItem item) {
  int itemId = item.getItemId();
  // android.R.id.home is the up arrow enabled in onCreate; finishing returns to whatever screen is
  // beneath this one.
  if (itemId == android.R.id.home)
  {
   finish();
   return true;
  }
  return super.onOptionsItemSelected(item);
 }

 /**
  * Builds the label and value rows in display order for the current list and listTypeId. Numbers
  * are turned into text with toString and Boolean flags into the localized yes or no strings.
  * Every value used by the chosen case has to be non-null, since toString and unboxing are applied
  * directly.
  */
 private ArrayList<KeyValue> getListDetail(){
  ArrayList<KeyValue> listDetailArray=new ArrayList<>();
  // Returning early also keeps the switch from unboxing a null listTypeId, because onStart sets
  // the two fields together.
  if(list==null)
   return listDetailArray;
  switch (listTypeId){
   // Type 1 shows plan figures and claim counters and no applicant name. All eight numbers here
   // are Integers turned into text.
   case 1:
    listDetailArray.add(new KeyValue(getString(R.string.label_id), list.id.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_place_education), list.institution));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_form), list.educationForm));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_level), list.educationLevel));
    listDetailArray.add(new KeyValue(getString(R.string.label_finance_type), list.financingType));
    listDetailArray.add(new KeyValue(getString(R.string.label_specialitycode), list.specialtyCode));
    listDetailArray.add(new KeyValue(getString(R.string.label_speciality), list.specialty));
    listDetailArray.add(new KeyValue(getString(R.string.label_plan), list.plan.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_plantarget), list.planTarget.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_planvip), list.planVip.toString()));

    listDetailArray.add(new KeyValue(getString(R.string.label_claims), list.claims.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_agreementсlaims), list.agreementClaims.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_noexamclaims), list.noExamClaims.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_targetclaims), list.targetClaims.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_vipclaims), list.vipClaims.toString()));
    break;
   case 2:
    listDetailArray.add(new KeyValue(getString(R.string.label_id), list.id.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_place_education), list.institution));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_form), list.educationForm));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_level), list.educationLevel));
    listDetailArray.add(new KeyValue(getString(R.string.label_finance_type), list.financingType));
    listDetailArray.add(new KeyValue(getString(R.string.label_specialitycode), list.specialtyCode));
    listDetailArray.add(new KeyValue(getString(R.string.label_speciality), list.specialty));
    listDetailArray.add(new KeyValue(getString(R.string.label_intrant), list.name));
    // value is declared in this case, but Java scopes it to the whole switch block, so cases 3, 4
    // and 9 to 12 reuse it. Each of those cases assigns it before reading it.
    String value = list.isAgreement ? getString(R.string.label_yes) : getString(R.string.label_no);
    listDetailArray.add(new KeyValue(getString(R.string.label_isagreement), value));
    listDetailArray.add(new KeyValue(getString(R.string.label_condition), list.condition));
    value = list.isViaRNE ? getString(R.string.label_yes) : getString(R.string.label_no);
    listDetailArray.add(new KeyValue(getString(R.string.label_rne), value));
    value = list.isViaInternalExam ? getString(R.string.label_yes) : getString(R.string.label_no);
    listDetailArray.add(new KeyValue(getString(R.string.label_internalexam), value));
    break;
   // Type 3 omits the agreement flag, scores and subjects and ends with the prerogative flag.
   case 3:
    listDetailArray.add(new KeyValue(getString(R.string.label_id), list.id.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_place_education), list.institution));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_form), list.educationForm));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_level), list.educationLevel));
    listDetailArray.add(new KeyValue(getString(R.string.label_finance_type), list.financingType));
    listDetailArray.add(new KeyValue(getString(R.string.label_specialitycode), list.specialtyCode));
    listDetailArray.add(new KeyValue(getString(R.string.label_speciality), list.specialty));
    listDetailArray.add(new KeyValue(getString(R.string.label_intrant), list.name));
    listDetailArray.add(new KeyValue(getString(R.string.label_condition), list.condition));
    value = list.isPrerogativeRight ? getString(R.string.label_yes) : getString(R.string.label_no);
    listDetailArray.add(new KeyValue(getString(R.string.label_isprerogativeright), value));
    break;
   // Type 4 adds the score, the subject text from getSubjects(), the IA score and the priority.
   // The priority is shown under the contest-number label.
   case 4:
    listDetailArray.add(new KeyValue(getString(R.string.label_id), list.id.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_place_education), list.institution));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_form), list.educationForm));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_level), list.educationLevel));
    listDetailArray.add(new KeyValue(getString(R.string.label_finance_type), list.financingType));
    listDetailArray.add(new KeyValue(getString(R.string.label_specialitycode), list.specialtyCode));
    listDetailArray.add(new KeyValue(getString(R.string.label_speciality), list.specialty));
    listDetailArray.add(new KeyValue(getString(R.string.label_intrant), list.name));
    value = list.isAgreement ? getString(R.string.label_yes) : getString(R.string.label_no);
    listDetailArray.add(new KeyValue(getString(R.string.label_isagreement), value));
    listDetailArray.add(new KeyValue(getString(R.string.label_condition), list.condition));
    listDetailArray.add(new KeyValue(getString(R.string.label_score), list.score.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_subjects), list.getSubjects()));
    listDetailArray.add(new KeyValue(getString(R.string.label_ia), list.iAScore.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_number_contest), list.priority.toString()));
    value = list.isPrerogativeRight ? getString(R.string.label_yes) : getString(R.string.label_no);
    listDetailArray.add(new KeyValue(getString(R.string.label_isprerogativeright), value));
    break;
   // Type 8 shows only the common fields, the applicant name and the description.
   case 8:
    listDetailArray.add(new KeyValue(getString(R.string.label_id), list.id.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_place_education), list.institution));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_form), list.educationForm));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_level), list.educationLevel));
    listDetailArray.add(new KeyValue(getString(R.string.label_finance_type), list.financingType));
    listDetailArray.add(new KeyValue(getString(R.string.label_specialitycode), list.specialtyCode));
    listDetailArray.add(new KeyValue(getString(R.string.label_speciality), list.specialty));
    listDetailArray.add(new KeyValue(getString(R.string.label_intrant), list.name));
    listDetailArray.add(new KeyValue(getString(R.string.label_description), list.description));
    break;
   // Types 9 to 12 fall through to one branch. Next to plan it also shows planfact, and it ends
   // with the description.
   case 9:
   case 10:
   case 11:
   case 12:
    listDetailArray.add(new KeyValue(getString(R.string.label_id), list.id.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_place_education), list.institution));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_form), list.educationForm));
    listDetailArray.add(new KeyValue(getString(R.string.label_education_level), list.educationLevel));
    listDetailArray.add(new KeyValue(getString(R.string.label_finance_type), list.financingType));
    listDetailArray.add(new KeyValue(getString(R.string.label_specialitycode), list.specialtyCode));
    listDetailArray.add(new KeyValue(getString(R.string.label_speciality), list.specialty));
    listDetailArray.add(new KeyValue(getString(R.string.label_plan), list.plan.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_planfact), list.planfact.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_intrant), list.name));
    value = list.isAgreement ? getString(R.string.label_yes) : getString(R.string.label_no);
    listDetailArray.add(new KeyValue(getString(R.string.label_isagreement), value));
    listDetailArray.add(new KeyValue(getString(R.string.label_score), list.score.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_subjects), list.getSubjects()));
    listDetailArray.add(new KeyValue(getString(R.string.label_ia), list.iAScore.toString()));
    listDetailArray.add(new KeyValue(getString(R.string.label_number_contest), list.priority.toString()));
    value = list.isPrerogativeRight ? getString(R.string.label_yes) : getString(R.string.label_no);
    listDetailArray.add(new KeyValue(getString(R.string.label_isprerogativeright), 	value));
    listDetailArray.add(new KeyValue(getString(R.string.label_description), list.description));
    break;
   // Reached for 0 (a missing extra) and for 5, 6, 7 and any other unlisted value. The first seven
   // labels here are fixed English strings instead of string resources, so they are not localized,
   // while the plan label still comes from resources.
   default:
    listDetailArray.add(new KeyValue("Id", list.id.toString()));
    listDetailArray.add(new KeyValue("Institution", list.institution));
    listDetailArray.add(new KeyValue("EducationForm", list.educationForm));
    listDetailArray.add(new KeyValue("EducationLevel", list.educationLevel));
    listDetailArray.add(new KeyValue("FinancingType", list.financingType));
    listDetailArray.add(new KeyValue("SpecialityCode", list.specialtyCode));
    listDetailArray.add(new KeyValue("Speciality", list.specialty));

    listDetailArray.add(new KeyValue(getString(R.string.label_plan), list.plan.toString()));
    break;
  }
  return listDetailArray;
 }

 /**
  * Returning true without inflating a menu means the menu has no items.
  */
 @Override
 public boolean onCreateOptionsMenu(Menu menu) {
  return true;
 }
}
