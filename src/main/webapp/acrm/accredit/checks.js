// Joins the values of the form's checked "node" boxes into its comma-separated field.
function joinChecked(form, field) {
  var ids = [];
  for (var i = 0; i < form.elements.length; i++) {
    var e = form.elements[i];
    if (e.name == 'node' && e.checked) ids.push(e.value);
  }
  form.elements[field].value = ids.join(',');
  return true;
}
