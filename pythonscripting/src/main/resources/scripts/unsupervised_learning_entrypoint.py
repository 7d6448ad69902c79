

# Entrypoint of unsupervised training: the inputs are the features, the declared inputs and the parameters as JSON.
# The script's train(data, parameters, *inputs) returns the model, or a tuple of the model and the declared outputs.
# The outputs are the model, its description and the declared outputs.
def rm_main(data, *inputs):
    import json as _json
    import pandas as _pd
    result = train(data, _json.loads(inputs[-1]), *inputs[:-1])
    model, outputs = (result[0], result[1:]) if isinstance(result, tuple) else (result, ())
    return (model, _pd.DataFrame({'description': [str(model)]})) + tuple(outputs)
