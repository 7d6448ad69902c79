

# Entrypoint of forecaster training: the inputs are the index, the values (the series first), the declared inputs
# and the parameters as JSON, with the names of the index and the series under index_name and series_name. The
# script's train(index, data, parameters, *inputs) returns the model, or a tuple of the model and the declared
# outputs. The outputs are the model, its description and the declared outputs.
def rm_main(index, data, *inputs):
    import json as _json
    import pandas as _pd
    result = train(index, data, _json.loads(inputs[-1]), *inputs[:-1])
    model, outputs = (result[0], result[1:]) if isinstance(result, tuple) else (result, ())
    return (model, _pd.DataFrame({'description': [str(model)]})) + tuple(outputs)
