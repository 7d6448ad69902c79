

# Entrypoint of model application: the inputs are the model and the regular attributes. The script's
# apply(model, data) returns one prediction per row; the output is a table of the predictions.
def rm_main(model, data):
    import pandas as _pd
    return _pd.DataFrame({'prediction': list(apply(model, data))})
